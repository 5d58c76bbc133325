/*
 * Tests TimeHelper conversions between server timestamps, display text in a given zone, epoch
 * milliseconds and zone ids, in both directions; text that does not parse gives null.
 */
package com.almenix.mightycall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * Server times ("...'Z'", seven fraction digits, UTC) shown in the user's zone, and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeHelperTest {

    private static final String SERVER = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'";

    @Test
    public void serverTimeIsShownInTheUsersZone() {
        // 14:07:09 UTC on 5 March 2024 is 09:07:09 in New York, still on standard time (UTC-5)
        // until the switch on 10 March.
        String shown = TimeHelper.INSTANCE.changeDateAndTimeFormat("2024-03-05T14:07:09.1234567Z", SERVER, "MMM d, yyyy HH:mm:ss",
                TimeHelper.INSTANCE.getDEFAULT_TIME_ZONE(), TimeZone.getTimeZone("America/New_York"));
        // The fraction is not read as 1,234,567 milliseconds.
        assertEquals("Mar 5, 2024 09:07:09", shown);
        // Text that does not match the pattern gives null, here with both zones null.
        assertNull(TimeHelper.INSTANCE.changeDateAndTimeFormat("not a date", SERVER, "MMM d", null, null));
    }

    @Test
    public void filterDatesGoToTheServerWithSevenFractionDigits() {
        long millis = TimeHelper.INSTANCE.convertDateAndTimeToMilliseconds("2024-03-05T14:07:09.1230000Z", SERVER);
        // 1709647629123 ms is 2024-03-05T14:07:09.123 UTC; the seven digits "1230000" are read as
        // 123 ms.
        assertEquals(1709647629123L, millis);
        // Formatting pads back to seven digits, so the value round-trips exactly.
        assertEquals("2024-03-05T14:07:09.1230000Z",
                TimeHelper.INSTANCE.getDateAndTimeInRequiredFormat(millis, SERVER, TimeHelper.INSTANCE.getDEFAULT_TIME_ZONE()));
    }

    @Test
    public void windowsZoneNamesOfTheProfileAreTranslated() {
        // A Windows zone name maps to its IANA id, an IANA id passes through unchanged, and an
        // unknown name gives null.
        assertEquals("America/New_York", TimeHelper.INSTANCE.translateTimeZone("Eastern Standard Time"));
        assertEquals("Europe/Berlin", TimeHelper.INSTANCE.translateTimeZone("Europe/Berlin"));
        assertNull(TimeHelper.INSTANCE.translateTimeZone("Nowhere Time"));
    }
}
