/*
 * Checks how SecondsToTimeDisplay formats a seconds string as hours, minutes and seconds, and how
 * PreferenceHelper handles a stored timestamp.
 */
package com.fensavik.app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.library.utilities.SecondsToTimeDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void secondsShowAsHoursMinutesSeconds() {
        assertEquals("00:00:00", SecondsToTimeDisplay.secondsToReadable("0"));
        assertEquals("00:01:05", SecondsToTimeDisplay.secondsToReadable("65"));
        assertEquals("01:00:00", SecondsToTimeDisplay.secondsToReadable("3600"));
        // Hours are not capped: 360059 s is 100 h, 0 min and 59 s.
        assertEquals("100:00:59", SecondsToTimeDisplay.secondsToReadable("360059"));
    }

    @Test
    public void lastTimeStampIsStoredOnFirstReadAndKeptAfter() {
        Context context = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis() / 1000;
        // With nothing stored, GetLastTimeStamp returns the current time in seconds and saves it,
        // as the GetLong read confirms.
        long first = PreferenceHelper.GetLastTimeStamp(context, "LastTimeStamp");
        assertTrue(first >= before && first <= System.currentTimeMillis() / 1000);
        assertEquals(first, PreferenceHelper.GetLong(context, "LastTimeStamp"));

        PreferenceHelper.SetLong(context, "LastTimeStamp", 1000);
        // Once a value exists it is returned as it is, however old.
        assertEquals(1000, PreferenceHelper.GetLastTimeStamp(context, "LastTimeStamp"));
    }
}
