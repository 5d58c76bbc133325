/*
 * Robolectric tests of the journal tab, built on CallTestBase, which also supplies the call engine
 * used by the dial check. Tests reach the list's private parts by reflection: the swipe-refresh
 * listener, the ItemTouchHelper callback, and the popup menu's ListView found among the window
 * manager's root views. Results are checked in the server's state and in started intents. Some
 * tests add journal items copied from existing ones, before sign-in, so the first load includes
 * them; two of these exercise how the 30-item first page joins the empty next page. rowMenu opens
 * a row's popup and leaves it open, so the following clickPopupItem acts on that menu.
 */
package com.almenix.mightycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.almenix.mightycall.managers.BlackListManager;
import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.contacts.new_.ContactAddActivity;
import com.almenix.mightycall.ui.contacts.new_.ContactViewActivity;
import com.almenix.mightycall.ui.contacts.rv.ContactHistoryViewHolder;
import com.almenix.mightycall.ui.dialpad.DialpadFragment;
import com.almenix.mightycall.models.models.journal.JournalItem;
import com.almenix.mightycall.ui.journal.JournalFragment;
import com.almenix.mightycall.ui.journal.JournalRequestActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stubs.server.StandInServer;

/** The journal tab: its list, chips, search, refresh, swipes, row menu (of a contact and of another number) and server-error state. */
@RunWith(RobolectricTestRunner.class)
public class JournalListTest extends CallTestBase {
    /**
     * Formats instants in UTC to whole seconds, followed by the literal text ".0000000Z", the form
     * the server's "created" field uses here.
     */
    private static final DateTimeFormatter CREATED =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.0000000Z'").withZone(ZoneOffset.UTC);

    @Test
    public void theTabListsCallsVoicemailsAndTextsUnderDateHeadersAndTheChipsNarrowIt() {
        JournalScreens.signIn();
        JournalFragment journal = JournalScreens.openJournal(JournalScreens.openMain());

        // 4 calls, 1 voicemail and 2 text threads, newest first, under their days' headers.
        List<String> rows = JournalScreens.rows(journal);
        // Rows of journal items contain " | ", and header rows do not. Seven item rows are
        // expected: 4 calls, 1 voicemail and 2 threads.
        assertEquals(rows.toString(), 7, rows.stream().filter(r -> r.contains(" | ")).count());
        // A header is either "Today" or a three-letter month, a day and a four-digit year.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.equals("Today") || r.matches("[A-Z][a-z]{2} \\d{1,2}, \\d{4}")));

        // The messages chip reloads the list with type=messageThread, leaving the 2 thread rows.
        journal.requireView().<View>findViewById(R.id.journalMessagesChip).performClick();
        JournalScreens.loaded(journal);
        rows = JournalScreens.rows(journal);
        assertEquals(rows.toString(), 2, rows.stream().filter(r -> r.contains(" | ")).count());
        assertTrue(lastJournalQuery().contains("type=messageThread"));
    }

    @Test
    public void searchAndPullToRefreshAskTheServerAgain() throws Exception {
        JournalScreens.signIn();
        MainActivity main = JournalScreens.openMain();
        JournalFragment journal = JournalScreens.openJournal(main);

        Menu menu = journal.requireView().<Toolbar>findViewById(R.id.toolbar_journal).getMenu();
        menu.findItem(R.id.menu_search).expandActionView();
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("Priya", true);
        ScreenText.settle(Duration.ofSeconds(2));
        assertTrue(lastJournalQuery().contains("searchText=Priya"));
        assertEquals(1, JournalScreens.rows(journal).stream().filter(r -> r.contains("+1 415-555-0188")).count());
        menu.findItem(R.id.menu_search).collapseActionView();
        ScreenText.settle(Duration.ofSeconds(2));

        // Counts the requests so far, so that only requests made after the refresh are examined.
        int asked = server.state().requests.size();
        SwipeRefreshLayout swipe = journal.requireView().findViewById(R.id.swipeContainer);
        // The private mListener field of SwipeRefreshLayout is read by reflection, and its
        // onRefresh is called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        ScreenText.settle(Duration.ofSeconds(2));
        assertTrue(server.state().requests.subList(asked, server.state().requests.size()).stream()
                .anyMatch(r -> r.path().endsWith("journal/requests")));
    }

    @Test
    public void swipesCallAndTextAndTheRowMenuResolvesTheRequest() throws Exception {
        JournalScreens.signIn();
        MainActivity main = JournalScreens.openMain();
        JournalFragment journal = JournalScreens.openJournal(main);
        RecyclerView list = JournalScreens.list(journal);
        // rowOf looks only among attached child views, so the row must be on screen.
        ContactHistoryViewHolder missed = rowOf(journal, list, "r-2");

        // The row menu: resolve the open missed call.
        missed.getMoreMenuImg().performClick();
        ScreenText.settle(Duration.ofMillis(200));
        clickPopupItem(R.id.j_resolve);
        ScreenText.settle(Duration.ofSeconds(2));
        JsonObject r2 = item("r-2");
        assertEquals("Resolved", r2.getAsJsonObject("wfstate").get("state").getAsString());

        // A left swipe opens the text thread with that number; a right swipe dials it.
        ItemTouchHelper.Callback swipes = swipeCallback(list);
        // rowOf runs again before each swipe, so the holder passed is the one attached for r-2 at
        // that moment. LEFT and RIGHT are passed straight to the callback.
        swipes.onSwiped(rowOf(journal, JournalScreens.list(journal), "r-2"), ItemTouchHelper.LEFT);
        ScreenText.settle(Duration.ofSeconds(1));
        Intent thread = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JournalRequestActivity.class.getName(), thread.getComponent().getClassName());

        swipes.onSwiped(rowOf(journal, JournalScreens.list(journal), "r-2"), ItemTouchHelper.RIGHT);
        ScreenText.settle(Duration.ofSeconds(1));
        // A right swipe is expected to swap main's container to the keypad fragment.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(main.bind.container.getId());
        assertTrue(shown instanceof DialpadFragment);
    }

    @Test
    public void theRowMenuOfAContactCallsTextsAndOpensTheContact() throws Exception {
        JournalScreens.signIn();
        MainActivity main = JournalScreens.openMain();
        JournalFragment journal = JournalScreens.openJournal(main);

        // Marcus Hale's missed call: his contact opens instead of block and save (once the contacts are in).
        JournalScreens.await(() -> {
            com.almenix.mightycall.models.types.NameEntry name = com.almenix.mightycall.managers.ContactsHelper.INSTANCE.getContactDisplayNameByNumber("+13105550177");
            return name != null && name.isContact();
        });
        List<Integer> items = rowMenu(journal, "r-2");
        assertTrue(items.toString(), items.containsAll(List.of(R.id.j_call, R.id.j_text_message, R.id.j_open_contact)));
        assertFalse(items.contains(R.id.j_block_number) || items.contains(R.id.j_save_contact));
        clickPopupItem(R.id.j_open_contact);
        Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContactViewActivity.class.getName(), contact.getComponent().getClassName());
        // The contact screen is expected to receive the contact's id, c-2, in the "contact_id"
        // extra.
        assertEquals("c-2", contact.getStringExtra("contact_id"));

        // Text opens the thread with him, its messages shown.
        rowMenu(journal, "r-2");
        clickPopupItem(R.id.j_text_message);
        Intent thread = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        JournalRequestActivity card = Robolectric.buildActivity(JournalRequestActivity.class, thread).setup().get();
        ScreenText.settle(Duration.ofSeconds(2));
        List<String> texts = ScreenText.of(card.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Please send the invoice again."));

        // Call puts his number on the keypad, whose call button calls it.
        assertTrue(JournalScreens.await(() -> engine.isRegistered()));
        rowMenu(journal, "r-2");
        clickPopupItem(R.id.j_call);
        ScreenText.settle(Duration.ofSeconds(1));
        assertTrue(main.getSupportFragmentManager().findFragmentById(main.bind.container.getId()) instanceof DialpadFragment);
        Taps.tap(main.getWindow().getDecorView(), "dialpad_button_dial");
        ScreenText.settle(Duration.ofMillis(500));
        // The dial must create a session with the number in its +1 form.
        assertNotNull(engine.findSession("+13105550177"));
    }

    @Test
    public void theRowMenuOfANumberThatIsNoContactBlocksItAndSavesIt() throws Exception {
        // r-9 is a copy of r-2 with only its id and number changed, so it too is a missed call.
        JournalFragment journal = openJournalWithAStranger();

        // A missed call from a number no contact has: block and save instead of open contact.
        List<Integer> items = rowMenu(journal, "r-9");
        assertTrue(items.toString(), items.containsAll(List.of(R.id.j_call, R.id.j_text_message, R.id.j_block_number, R.id.j_save_contact)));
        assertFalse(items.contains(R.id.j_open_contact));
        clickPopupItem(R.id.j_block_number);
        // Block must add the number to the server's blacklist array.
        assertTrue(JournalScreens.await(() -> server.state().array("blacklist").contains(new JsonPrimitive("+12675550133"))));
        ScreenText.settle(Duration.ofSeconds(1));
        items = rowMenu(journal, "r-9");
        assertTrue(items.toString(), items.contains(R.id.j_unblock_number) && !items.contains(R.id.j_block_number));

        // Save opens a new contact with the number filled in.
        clickPopupItem(R.id.j_save_contact);
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContactAddActivity screen = Robolectric.buildActivity(ContactAddActivity.class, add).setup().get();
        // Waits until the first phone of the new contact is filled in; the check then strips
        // non-digits, so formatting is ignored.
        JournalScreens.await(() -> !screen.getViewModel().getPhones().isEmpty()
                && !screen.getViewModel().getPhones().get(0).getPhone().isEmpty());
        assertEquals("12675550133", screen.getViewModel().getPhones().get(0).getPhone().replaceAll("\\D", ""));
    }

    @Test
    public void aNumberBlockedByAUserStaysBlockedAfterARestart() throws Exception {
        // Only administrators reload the blacklist from the server, so a user's block lives in the saved copy alone.
        server.state().user().addProperty("role", "user");
        JournalFragment journal = openJournalWithAStranger();

        rowMenu(journal, "r-9");
        clickPopupItem(R.id.j_block_number);
        assertTrue(JournalScreens.await(() -> server.state().array("blacklist").contains(new JsonPrimitive("+12675550133"))));
        ScreenText.settle(Duration.ofSeconds(1));

        // A restart reads the blacklist back from what was saved.
        MightyCallApplication.getInstance().blackListManager = new BlackListManager(RuntimeEnvironment.getApplication());
        List<Integer> items = rowMenu(journal, "r-9");
        assertTrue(items.toString(), items.contains(R.id.j_unblock_number) && !items.contains(R.id.j_block_number));
    }

    /** Adds row r-9, a missed call from +12675550133, which no contact has, signs in and opens the journal. */
    private JournalFragment openJournalWithAStranger() {
        // deepCopy leaves r-2 itself unchanged on the server.
        JsonObject stranger = item("r-2").deepCopy();
        stranger.addProperty("id", "r-9");
        stranger.getAsJsonObject("client").addProperty("address", "+12675550133");
        server.state().array("journal").add(stranger);
        JournalScreens.signIn();
        return JournalScreens.openJournal(JournalScreens.openMain());
    }

    @Test
    public void textsHeldBackFromTheFirstPageShowWhenTheNextPageIsEmpty() {
        // 25 calls and 12 text threads: the first page shows the newest 30, the next page of both is empty.
        addCalls(20);
        for (int i = 0; i < 10; i++) {
            JsonObject text = item("m-3").deepCopy();
            text.addProperty("id", "m-x" + i);
            // Added threads go back 20 days, one minute apart per index, so m-x9 is the oldest of
            // them.
            text.addProperty("created", CREATED.format(Instant.now().minus(Duration.ofDays(20)).minusSeconds(60L * i)));
            text.getAsJsonObject("client").addProperty("address", "+1267555" + (1000 + i));
            server.state().array("journal").add(text);
        }
        JournalScreens.signIn();
        List<String> ids = itemIdsAtTheEnd(JournalScreens.openJournal(JournalScreens.openMain()));
        // After scrolling to the end, all 37 items must be listed, including m-x9.
        assertEquals(ids.toString(), 37, ids.size());
        assertTrue(ids.toString(), ids.contains("m-x9"));
    }

    @Test
    public void aFullFirstPageStaysWhenTheNextPageIsEmpty() {
        // 28 calls and 2 text threads: the first page shows all 30, the next page of both is empty.
        addCalls(23);
        JournalScreens.signIn();
        assertEquals(30, itemIdsAtTheEnd(JournalScreens.openJournal(JournalScreens.openMain())).size());
    }

    /** Adds this many calls to the server's journal, a minute apart, ten days back. */
    private void addCalls(int count) {
        for (int i = 0; i < count; i++) {
            JsonObject call = item("r-1").deepCopy();
            call.addProperty("id", "r-x" + i);
            // Call i is created 10 days back minus i minutes: r-x0 is the newest added call, and
            // each later index is one minute older.
            call.addProperty("created", CREATED.format(Instant.now().minus(Duration.ofDays(10)).minusSeconds(60L * i)));
            server.state().array("journal").add(call);
        }
    }

    /** Scrolls the journal to its end and, once the next page is in, gives the ids of its item rows. */
    private static List<String> itemIdsAtTheEnd(JournalFragment journal) {
        // Scrolling to the last position asks for the next page, and loaded() waits for it to
        // arrive.
        JournalScreens.list(journal).scrollToPosition(JournalScreens.list(journal).getAdapter().getItemCount() - 1);
        JournalScreens.loaded(journal);
        List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < JournalScreens.list(journal).getAdapter().getItemCount(); i++) {
            // Only view types 1 to 3 are counted as item rows; positions of any other view type
            // are skipped.
            if (journal.getItemViewType(i) >= 1 && journal.getItemViewType(i) <= 3) {
                ids.add(journal.getJournalItem(i).getId());
            }
        }
        return ids;
    }

    @Test
    public void aServerFaultShowsTheErrorState() {
        // journalDown makes the server fail journal requests, so the error container shows and the
        // list is hidden.
        server.state().journalDown = true;
        JournalScreens.signIn();
        JournalFragment journal = JournalScreens.openJournal(JournalScreens.openMain());

        assertEquals(View.VISIBLE, journal.requireView().findViewById(R.id.journalServerErrorContainer).getVisibility());
        assertFalse(journal.requireView().findViewById(R.id.journalRView).isShown());

        server.state().journalDown = false;
        // With the fault cleared, the retry button reloads the list and the error container goes
        // away.
        journal.requireView().findViewById(R.id.journalServerErrorButton).performClick();
        ScreenText.settle(Duration.ofSeconds(2));
        assertEquals(View.GONE, journal.requireView().findViewById(R.id.journalServerErrorContainer).getVisibility());
    }

    private static String lastJournalQuery() {
        List<StandInServer.Received> requests = server.state().requests;
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path().endsWith("journal/requests")) {
                // String.valueOf turns a null query into "null", so callers can use contains()
                // without a null check.
                return String.valueOf(requests.get(i).query());
            }
        }
        return "";
    }

    /**
     * Gives the live object from the server's journal array; an unknown id throws
     * NoSuchElementException.
     */
    private static JsonObject item(String id) {
        return server.state().array("journal").asList().stream().map(e -> e.getAsJsonObject())
                .filter(o -> id.equals(o.get("id").getAsString())).findFirst().orElseThrow();
    }

    /** The row of the journal item with this id. */
    private static ContactHistoryViewHolder rowOf(JournalFragment journal, RecyclerView list, String id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // getBindingAdapterPosition maps the holder to its adapter index. getJournalItem may
            // give null there, which is checked before the id is compared.
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            JournalItem item = journal.getJournalItem(holder.getBindingAdapterPosition());
            if (holder instanceof ContactHistoryViewHolder && item != null && id.equals(item.getId())) {
                return (ContactHistoryViewHolder) holder;
            }
        }
        throw new AssertionError("no row of " + id + " in " + JournalScreens.rows(journal));
    }

    /** Opens the row menu of the journal item with this id; the ids of the items it shows. */
    private static List<Integer> rowMenu(JournalFragment journal, String id) throws Exception {
        // The menu is left open, so a following clickPopupItem acts on it.
        JournalScreens.itemRow(journal, id).findViewById(R.id.more_img).performClick();
        ScreenText.settle(Duration.ofMillis(200));
        List<Integer> items = new java.util.ArrayList<>();
        ListView menuList = popupList();
        for (int i = 0; i < menuList.getAdapter().getCount(); i++) {
            items.add(((MenuItem) menuList.getAdapter().getItem(i)).getItemId());
        }
        return items;
    }

    /** Taps the item with this id in the shown popup menu. */
    static void clickPopupItem(int id) throws Exception {
        ListView menuList = popupList();
        for (int i = 0; i < menuList.getAdapter().getCount(); i++) {
            if (((MenuItem) menuList.getAdapter().getItem(i)).getItemId() == id) {
                // performItemClick passes a null view, the position, and the menu item's id as the
                // row id.
                menuList.performItemClick(null, i, id);
                ScreenText.settle(Duration.ofMillis(200));
                return;
            }
        }
        throw new AssertionError("no popup menu item " + id);
    }

    /** The list of the popup menu shown last (in its popup window). */
    private static ListView popupList() throws Exception {
        // Reflection reads the root views the window manager tracks and copies the list. The scan
        // runs from the last root backwards, so the most recently added window, the newest popup,
        // is searched first.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = new java.util.ArrayList<View>((List<View>) views.get(global));
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView menuList = find(roots.get(i), ListView.class);
            if (menuList != null) {
                return menuList;
            }
        }
        throw new AssertionError("no popup menu shown");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first; the first view of the type wins, starting with the view itself.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            // ItemTouchHelper attaches itself as an item decoration, and its private mCallback is
            // read by reflection.
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no swipe helper on the list");
    }
}
