/*
 * Unit tests for DateUtil against a device clock fixed at 13:05 on a Thursday. They cover hour and
 * minute strings in both time formats, full and short dates and weekdays, and month steps that
 * clamp the day. They also cover the 42-cell month grid and a time stamp that widens from time, to
 * date, to date with year as the moment gets older.
 */
package com.torvafen.widget.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's classes are instrumented so that their clock is the device's, which the test sets. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torvafen.widget")
public class DateUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * at sets the seconds to 0 but keeps the current milliseconds, which no assertion looks at.
     */
    private final long now = at(2026, Calendar.MARCH, 5, 13, 5);

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Before
    public void setClock() {
        SystemClock.setCurrentTimeMillis(now);
    }

    @Test
    public void dateAndTimeStrings() {
        // The 24-hour setting gives hour 13 and the 12-hour setting gives 1. Minutes keep two
        // digits in both.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertArrayEquals(new String[] {"13", "05"}, DateUtil.getHourMinute(context));
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertArrayEquals(new String[] {"1", "05"}, DateUtil.getHourMinute(context));
        assertArrayEquals(new String[] {"1", "05", "PM"}, DateUtil.getHourMinuteAMPM(context));

        assertEquals("March 5, 2026", DateUtil.getDate(context));
        assertEquals("March 5", DateUtil.getDateShort(context));
        assertEquals("January 1, 2025", DateUtil.getDate(context, at(2025, Calendar.JANUARY, 1, 0, 0)));
        assertEquals("Thursday", DateUtil.getDayOfWeekString(now));
        assertEquals("Thu", DateUtil.getDayOfWeekShortString(now));
        // The expected string joins month, day, short weekday, 24-hour hour, minute and AM/PM with
        // spaces.
        assertEquals("03 05 Thu 13 05 PM", DateUtil.formatDate(now));
    }

    @Test
    public void monthStepsClampTheDayAndZeroMeansNow() {
        // Stepping from the 31st of a 31-day month into a 28-day February, in either direction,
        // clamps the day to 28.
        Calendar prev = calendar(DateUtil.getPrevMonth(at(2026, Calendar.MARCH, 31, 12, 0)));
        assertEquals(Calendar.FEBRUARY, prev.get(Calendar.MONTH));
        assertEquals(28, prev.get(Calendar.DAY_OF_MONTH));
        Calendar next = calendar(DateUtil.getNextMonth(at(2026, Calendar.JANUARY, 31, 12, 0)));
        assertEquals(Calendar.FEBRUARY, next.get(Calendar.MONTH));
        assertEquals(28, next.get(Calendar.DAY_OF_MONTH));

        // 0 and isSameMonth read the JVM's own clock.
        Calendar today = Calendar.getInstance();
        Calendar monthAgo = calendar(DateUtil.getPrevMonth(0));
        // Adding 11 before taking the remainder by 12 gives the previous month index without going
        // negative, so month 0 maps to 11.
        assertEquals((today.get(Calendar.MONTH) + 11) % 12, monthAgo.get(Calendar.MONTH));
        assertTrue(DateUtil.isSameMonth(today.getTimeInMillis()));
        // A year back keeps the same month but must fail, so the year takes part in the
        // comparison.
        today.add(Calendar.YEAR, -1);
        assertFalse(DateUtil.isSameMonth(today.getTimeInMillis()));

        assertEquals(31, DateUtil.getDayOfMonth(context, at(2026, Calendar.MARCH, 31, 12, 0)));
    }

    @Test
    public void monthGridStartsOnSundayWithTheOtherMonthsOffset() {
        // February 2026 starts on a Sunday and has 28 days.
        int[] february = DateUtil.getCurrentMonthFirstDayWeekDay(at(2026, Calendar.FEBRUARY, 14, 12, 0));
        // The grid has 42 cells, six weeks from Sunday. Days of the month are plain numbers, the
        // previous month's days add 100 and the next month's add 200. A month starting on Sunday
        // puts 1 in cell 0 and its 28th in cell 27. Cell 28 then holds 201, the next month's 1st,
        // and cell 41 holds 214.
        assertEquals(1, february[0]);
        assertEquals(28, february[27]);
        assertEquals(201, february[28]);
        assertEquals(214, february[41]);

        // May 2026 starts on a Friday, after 30 days of April.
        int[] may = DateUtil.getCurrentMonthFirstDayWeekDay(at(2026, Calendar.MAY, 31, 12, 0));
        // Five leading cells hold the last days of a 30-day month, 126 to 130, then 1 falls on
        // Friday. The 31st lands in cell 35, and the last cell holds 206.
        assertArrayEquals(new int[] {126, 127, 128, 129, 130, 1, 2}, Arrays.copyOf(may, 7));
        assertEquals(31, may[35]);
        assertEquals(206, may[41]);

        // January 2026 starts on a Thursday, after December 2025.
        int[] january = DateUtil.getCurrentMonthFirstDayWeekDay(at(2026, Calendar.JANUARY, 31, 12, 0));
        // The leading cells run 128 to 131, so the previous month's length sets them even across a
        // year boundary. The 31st lands in cell 34, and cell 35 starts the next month at 201.
        assertArrayEquals(new int[] {128, 129, 130, 131, 1, 2, 3}, Arrays.copyOf(january, 7));
        assertEquals(31, january[34]);
        assertEquals(201, january[35]);
    }

    @Test
    public void timeStampShowsTimeTodayDateThisYearAndYearBefore() {
        // ICU puts a narrow no-break space before PM.
        assertEquals("1:05\u202fPM", DateUtil.formatTimeStampString(context, now, false));
        // An earlier day of the same year shows the abbreviated month and day. A day in an earlier
        // year adds the year.
        assertEquals("Mar 3", DateUtil.formatTimeStampString(context,
                at(2026, Calendar.MARCH, 3, 9, 0), false));
        assertEquals("Jan 29, 2025", DateUtil.formatTimeStampString(context,
                at(2025, Calendar.JANUARY, 29, 9, 0), false));
    }
}
