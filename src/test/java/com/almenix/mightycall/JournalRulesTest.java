/*
 * Checks journal rules without the journal screen: a list model fed pages of call items, the
 * filters model reading and writing shared preferences, contact ordering, own-number checking and
 * the extra text line of a call card. The private items helper turns id and time pairs into call
 * items through Gson, so each paging test sets the exact creation instants that decide the date
 * headers. The filters test saves to the default preferences and then builds a second model from
 * them, so the save must come before that construction.
 */
package com.almenix.mightycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.almenix.mightycall.models.models.FiltrationType.FilterType;
import com.almenix.mightycall.models.models.journal.JournalItem;
import com.almenix.mightycall.managers.PhoneNumberHelper;
import com.almenix.mightycall.models.types.NativeContact;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.ui.filters.JournalFiltersViewModel;
import com.almenix.mightycall.ui.journal.JournalItemViewModel;
import com.almenix.mightycall.ui.journal.JournalItemsViewModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The journal's rules: rows and date headers of pages, the dates and lists the filters send, what counts as a number. */
@RunWith(RobolectricTestRunner.class)
public class JournalRulesTest extends ServerTestBase {
    /**
     * Formats an instant in UTC with seven literal zero fraction digits and a literal Z, so
     * 2025-03-04T15:00:00Z becomes 2025-03-04T15:00:00.0000000Z; using UTC keeps each item's text
     * on the same calendar day as its instant.
     */
    private static final DateTimeFormatter CREATED =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.0000000Z'").withZone(ZoneOffset.UTC);

    @Test
    public void pagesAddRowsUnderOneHeaderPerDay() {
        JournalItemsViewModel model = new JournalItemsViewModel();
        Instant now = Instant.now();
        model.updateData(items("a", now, "b", now.minusSeconds(60), "c", Instant.parse("2025-03-04T15:00:00Z")));
        // Today, a, b, Mar 4, 2025, c
        assertEquals(5, model.getCount());
        assertTrue(model.isHeader(0));
        assertEquals("Today", model.getDateString(0));
        assertEquals("a", model.getItem(1).getId());
        // First and last are counted within a day's group: index 1 is the first row after the
        // Today header and index 2 the last row before the next header.
        assertTrue(model.isItemInFirstPosition(1));
        assertTrue(model.isItemInLastPosition(2));
        // Index 3 is the header for c's day, which is shown as a date rather than as Today.
        assertEquals("Mar 4, 2025", model.getDateString(3));

        // A next page of the same day adds no second header.
        model.updateData(items("d", Instant.parse("2025-03-04T10:00:00Z")));
        // d is on the same day as c, the last row so far, so only one row is added: 5 + 1 = 6.
        assertEquals(6, model.getCount());
        assertFalse(model.isHeader(5));
        assertEquals("d", model.getItem(5).getId());
    }

    @Test
    public void aNextPageItemOfAnEarlierDayThanPageOnesLastShowsUnderItsOwnHeader() {
        // New calls moved the server's pages on, so the next page holds c, older than a but newer than b.
        JournalItemsViewModel model = new JournalItemsViewModel();
        model.updateData(items("a", Instant.parse("2025-03-06T15:00:00Z"), "b", Instant.parse("2025-03-04T15:00:00Z")));
        // The expected layout below puts c ahead of b, so the model places a later page's items by
        // date instead of only adding them after page one's last row.
        model.updateData(items("c", Instant.parse("2025-03-05T15:00:00Z")));
        // Mar 6, 2025, a, Mar 5, 2025, c, Mar 4, 2025, b
        assertEquals("Mar 5, 2025", model.getDateString(2));
        assertEquals("c", model.getItem(3).getId());
        assertEquals("Mar 4, 2025", model.getDateString(4));
        assertEquals("b", model.getItem(5).getId());
    }

    @Test
    public void aCustomDateAsksForThatDayAndTheCallListsForTheirApiValues() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        User user = new User();
        user.setTimeZoneid("America/New_York");
        user.setBNumbers(Arrays.asList("+12125550100", "+18005550199"));
        JournalFiltersViewModel filters = new JournalFiltersViewModel(null, prefs, user, null);
        assertFalse(filters.hasFilters());
        assertEquals(View.GONE, filters.getFilterIndicatorVisibility());
        assertTrue(filters.getBusinessNumberCompVisibility());

        // The Custom value 05.01.2026 is read day first, as 5 January; in the user's New York
        // zone, UTC-5 in January, that day's midnight is 05:00 UTC, so the range runs from
        // 2026-01-05T05:00 to the next midnight, 2026-01-06T05:00.
        filters.setFilter(FilterType.DATE, "Custom", "05.01.2026", true);
        assertEquals("2026-01-05T05:00:00.0000000Z", filters.getFromDate());
        assertEquals("2026-01-06T05:00:00.0000000Z", filters.getToDate());

        // The Custom choice is turned off by its shown value, the day string, before a preset
        // range is chosen.
        filters.setFilter(FilterType.DATE, "05.01.2026", null, false);
        filters.setFilter(FilterType.DATE, "7 days", null, true);
        // The seven zero digits are replaced by a plain Z so Instant.parse accepts the text; the
        // check then accepts anything from 167 to 169 hours before now.
        Instant weekAgo = Instant.parse(filters.getFromDate().replace(".0000000Z", "Z"));
        assertTrue(Math.abs(ChronoUnit.HOURS.between(weekAgo, Instant.now()) - 7 * 24) <= 1);

        // Each call type fills its own list, and each list holds the shown value that was chosen.
        filters.setFilter(FilterType.INBOUND_TYPE_CALL, "Missed", null, true);
        filters.setFilter(FilterType.OUTBOUND_TYPE_CALL, "Unanswered", null, true);
        assertEquals(List.of("Missed"), filters.getInboundList());
        assertEquals(List.of("Unanswered"), filters.getOutboundList());
        assertEquals(View.VISIBLE, filters.getFilterIndicatorVisibility());

        // Saved, the filters come back in a new model; the calls reset clears only the call lists.
        filters.saveFilters(prefs);
        // This model is built from the same preferences after saveFilters, so it reads back what
        // the first model stored.
        JournalFiltersViewModel again = new JournalFiltersViewModel(null, prefs, user, null);
        assertEquals(List.of("Missed"), again.getInboundList());
        again.resetCallFilters();
        assertTrue(again.getInboundList().isEmpty());
        assertTrue(again.getOutboundList().isEmpty());
        // The date filter survives resetCallFilters, so hasFilters stays true.
        assertTrue(again.hasFilters());
    }

    @Test
    public void numbersAsTheAppShowsThemAreNumericAndWordsAreNot() {
        // Device contacts known by a number alone (as shown, with separators) sort before those known by an e-mail alone.
        NativeContact number = new NativeContact();
        number.setPhoneNumber("+1 267-555-0133");
        NativeContact email = new NativeContact();
        email.setEmail("kim@example.org");
        assertTrue(number.compareTo(email) < 0);
        assertTrue(email.compareTo(number) > 0);

        // A changed own number with letters is refused with its message; one of digits is taken.
        assertFalse(PhoneNumberHelper.INSTANCE.checkPhoneNumber("+1800FLOWERS", "+12125550100"));
        // The message is read from the toast_text view inside the latest toast's custom view.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_not_numeric_number), ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertTrue(PhoneNumberHelper.INSTANCE.checkPhoneNumber("+12675550133", "+12125550100"));
    }

    @Test
    public void aCallWithNoTextAndAnEmptyAttachmentListHasNoExtraLine() {
        // The JSON has an empty attachments array and no text, the case where the card must return
        // null instead of an empty extra line.
        JournalItem call = new Gson().fromJson("{\"id\":\"a\",\"type\":\"call\",\"origin\":\"inbound\",\"attachments\":[]}", JournalItem.class);
        assertNull(new JournalItemViewModel(call, null).getRequestCardAdditionalTextField());
    }

    /**
     * Takes arguments in alternating order, an id and then an Instant; an odd count throws on
     * idAndTime[i + 1], and a second value that is not an Instant fails the cast. Every item is a
     * missed inbound call from one phone client, so only the id and time differ.
     */
    private static ArrayList<JournalItem> items(Object... idAndTime) {
        ArrayList<JournalItem> list = new ArrayList<>();
        for (int i = 0; i < idAndTime.length; i += 2) {
            String json = "{\"id\":\"" + idAndTime[i] + "\",\"type\":\"call\",\"origin\":\"inbound\",\"state\":\"missed\","
                    + "\"created\":\"" + CREATED.format((Instant) idAndTime[i + 1]) + "\","
                    + "\"client\":{\"address\":\"+12125550000\",\"type\":\"phone\"}}";
            list.add(new Gson().fromJson(json, JournalItem.class));
        }
        return list;
    }
}
