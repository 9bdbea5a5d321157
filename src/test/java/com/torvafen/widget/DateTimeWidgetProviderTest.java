/*
 * Tests the clock widget against a device clock fixed at 13:05 on a Thursday in 12-hour format.
 * Placement must draw the hour, minute, AM/PM and the short date over the weekday. The test then
 * moves the clock and sends a minute tick or a time change to check the redraw.
 */
package com.torvafen.widget;

import static com.torvafen.widget.HomeScreen.app;
import static com.torvafen.widget.HomeScreen.place;
import static com.torvafen.widget.HomeScreen.send;
import static com.torvafen.widget.HomeScreen.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import com.evdavan.hexagonwidgets.R;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's classes are instrumented so that their clock is the device's, which the test sets. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torvafen.widget")
public class DateTimeWidgetProviderTest {

    private long now;

    @Before
    public void setClock() {
        Calendar calendar = Calendar.getInstance();
        // Seconds are 0, so adding 60 000 ms lands exactly on the next minute.
        calendar.set(2026, Calendar.MARCH, 5, 13, 5, 0);
        now = calendar.getTimeInMillis();
        SystemClock.setCurrentTimeMillis(now);
        // In 12-hour format, hour 13 shows as 1 with PM.
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "12");
    }

    @Test
    public void placedClockShowsTheTimeAndTheShortDateOverTheWeekday() throws Exception {
        int widget = place(DateTimeWidgetProvider.class, R.layout.datetime_widget);

        assertEquals("1", text(widget, R.id.hour));
        assertEquals("05", text(widget, R.id.minute));
        assertEquals("PM", text(widget, R.id.ampm));
        // The date view holds the short date and the weekday on two lines.
        assertEquals("March 5\nThursday", text(widget, R.id.date));
    }

    @Test
    public void widgetServiceRedrawsTheClockOnTimeTickAndTimeSet() throws Exception {
        int widget = place(DateTimeWidgetProvider.class, R.layout.datetime_widget);

        // One minute later, the tick must move the minute from 05 to 06.
        SystemClock.setCurrentTimeMillis(now + 60_000);
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals("06", text(widget, R.id.minute));

        // One hour after the start, the time-changed broadcast must redraw the hour from 1 to 2.
        SystemClock.setCurrentTimeMillis(now + 3_600_000);
        send(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals("2", text(widget, R.id.hour));
    }
}
