/*
 * One Robolectric test sets journal filters on their own screen and checks what they do to the
 * journal. It picks a call type, a date range and one team member, the last through the team
 * picker screen. Each screen is built from the intent that started it, and its result is passed
 * back by hand to the screen that asked for it, in the order picker → filters → main. The test
 * then reads the newest calls query the app sent to the server and checks the list rows and the
 * active-filter dot. click() and find() locate views by their shown text.
 */
package com.almenix.mightycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.filters.JournalFiltersActivity;
import com.almenix.mightycall.ui.filters.TeamActivity;
import com.almenix.mightycall.ui.journal.JournalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import stubs.server.StandInServer;

/** The journal filters: chosen on their screen (and the team picker), saved, and applied to the list. */
@RunWith(RobolectricTestRunner.class)
public class JournalFiltersTest extends ServerTestBase {

    @Test
    // A phone-sized screen: the list, laid out in its place, shows the rows read here without a scroll.
    @Config(qualifiers = "w411dp-h891dp")
    public void filtersChosenOnTheirScreensNarrowTheList() {
        JournalScreens.signIn();
        // The controller is kept so main can be paused and resumed around the filter result.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shown.get();
        JournalFragment journal = JournalScreens.openJournal(main);

        journal.requireView().findViewById(R.id.journalFilterChip).performClick();
        // The filters screen is started for a result, and its intent is kept to pair with that
        // result later.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        JournalFiltersActivity filters = Robolectric.buildActivity(JournalFiltersActivity.class, open).setup().get();
        ScreenText.settle(Duration.ofSeconds(1));

        click(filters.findViewById(R.id.inbound_type_call_filter), "Missed");
        click(filters.findViewById(R.id.date_filter), "7 days");

        // The team picker: only Sam Carter.
        filters.findViewById(R.id.team_filter).findViewById(R.id.filter_arrow).performClick();
        Intent team = shadowOf(filters).getNextStartedActivityForResult().intent;
        TeamActivity picker = Robolectric.buildActivity(TeamActivity.class, team).setup().get();
        // Unselect all first, so the one tap below leaves a single member chosen.
        shadowOf(picker).clickMenuItem(R.id.menu_item_unselect_all);
        click(picker.findViewById(R.id.team_rv), "Sam Carter");
        picker.findViewById(R.id.team_btn_submit).performClick();
        // The picker's result goes back to the filters screen with the same intent that started
        // the picker.
        shadowOf(filters).receiveResult(team, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The journal is paused under the filters screen and resumes with its result.
        shown.pause();
        filters.findViewById(R.id.show_results_btn).performClick();
        shadowOf(main).receiveResult(open, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        shown.resume();
        ScreenText.settle(Duration.ofSeconds(2));

        String query = lastJournalQuery();
        // The inbound parameter's value must end in ",missed", with the comma URL-encoded as %2C,
        // e.g. "inbound=x%2Cmissed".
        assertTrue(query, query.matches(".*inbound=[^&]*%2Cmissed.*"));
        // u-1002 is the id the server is expected to receive for the one picked member.
        assertTrue(query, query.contains("userId=u-1002"));
        // Only the presence of from= is checked, as the trace of the 7-day choice; its value is
        // not.
        assertTrue(query, query.contains("from="));
        List<String> rows = JournalScreens.rows(journal);
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains("+1 310-555-0177")));
        assertEquals(View.VISIBLE, journal.requireView().findViewById(R.id.filtersActiveDot).getVisibility());
    }

    /** Taps the item with this text under the view. */
    private static void click(View under, String text) {
        // Settling first lets lists lay out their items before the search. On a miss, the error
        // message lists the text under the view.
        ScreenText.settle(Duration.ofMillis(200));
        View found = find(under, text);
        if (found == null) {
            throw new AssertionError("no '" + text + "' in " + ScreenText.of(under));
        }
        found.performClick();
        ScreenText.settle(Duration.ofMillis(500));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The first TextView, depth-first, whose text equals the given one is the match. If it
            // has no click listener of its own, its parent is returned as the clickable item.
            return view.hasOnClickListeners() ? view : (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String lastJournalQuery() {
        List<StandInServer.Received> requests = server.state().requests;
        for (int i = requests.size() - 1; i >= 0; i--) {
            // Scans from newest to oldest for a journal request whose query has type=call, and
            // gives "" when there is none.
            if (requests.get(i).path().endsWith("journal/requests") && requests.get(i).query().contains("type=call")) {
                return requests.get(i).query();
            }
        }
        return "";
    }
}
