/*
 * Test harness that plays launcher and system under Robolectric. It enables providers and places
 * widgets, sends broadcasts, clicks views on a widget's inflated view, and reads back icon names
 * and texts. Every action ends with settle, which runs background tasks, drains the main looper
 * and runs any services the app started. A tap's whole chain, such as a service start and the
 * broadcast it sends, is therefore done before the caller checks. The run test prints the widgets
 * with these helpers, and the other test classes import them statically.
 */
package com.torvafen.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.evdavan.hexagonwidgets.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: places the three widgets on Robolectric's device as a launcher does, taps the views
 * named in -Dtap in order and prints what each widget shows after placing and after each tap.
 *
 * <pre>mvn -B -q test -Dtest=HomeScreen -Dtap=toggleWifi,toggleRingerMode</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    @Test
    public void run() throws Exception {
        giveScreenSettings();
        int[] widgets = {
            place(ControlWidgetProvider.class, R.layout.control_widget),
            place(ControlWidget2Provider.class, R.layout.control_widget2),
            place(DateTimeWidgetProvider.class, R.layout.datetime_widget)
        };
        print("placed", widgets);
        // An unset property splits into one empty name, which is skipped, as are empty items from
        // doubled commas.
        for (String name : System.getProperty("tap", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            // getIdentifier returns 0 for an unknown name. Such a name taps nothing but still
            // prints a state.
            int viewId = app().getResources().getIdentifier(name, "id", app().getPackageName());
            for (int widget : widgets) {
                // A view id may exist on only some widgets, so each widget is tapped only if it
                // holds that view.
                if (viewId != 0 && view(widget).findViewById(viewId) != null) {
                    tap(widget, viewId);
                }
            }
            print("after tap " + name, widgets);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The screen settings every phone has and Robolectric's device lacks. */
    static void giveScreenSettings() {
        ContentResolver cr = app().getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Automatic mode at level 128 with rotation off is the start state the brightness and
        // rotation tests build on.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /** Enables the provider through its manifest receiver, then places one widget of it. */
    static int place(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        // The enable broadcast is sent before the widget is created, the order a host uses for a
        // provider's first widget.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                .setComponent(new ComponentName(app(), provider)));
        int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(provider, layout);
        // Settling lets work started by the first update, such as a service start, finish before
        // the id is returned.
        settle();
        return widget;
    }

    /** Removes the last widget of the provider: it is disabled. */
    static void remove(Class<? extends AppWidgetProvider> provider) throws Exception {
        // Addressed to this provider's component only, so the other providers stay enabled.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(app(), provider)));
    }

    /** Sends a broadcast as the system does and lets it take effect. */
    static void send(Intent intent) throws Exception {
        app().sendBroadcast(intent);
        settle();
    }

    static View view(int widget) {
        // Returns the view the shadow manager holds for the widget, which reflects every
        // RemoteViews applied to it.
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
    }

    /** Clicks the view on the placed widget, which fires the widget's own PendingIntent. */
    static void tap(int widget, int viewId) throws Exception {
        // The click fires the PendingIntent that the widget's RemoteViews set on the view. Settle
        // then runs what it triggered.
        view(widget).findViewById(viewId).performClick();
        settle();
    }

    /** The name of the icon that the widget's image view shows. */
    static String icon(int widget, int viewId) {
        ImageView image = view(widget).findViewById(viewId);
        // Maps the drawable back to the resource it was loaded from and returns that resource's
        // entry name, so tests compare names instead of ids.
        return app().getResources().getResourceEntryName(
                shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    static String text(int widget, int viewId) {
        return ((TextView) view(widget).findViewById(viewId)).getText().toString();
    }

    /**
     * Plays the system's part: background work, the main looper and the services that were
     * started, until nothing is left.
     */
    static void settle() throws Exception {
        // AsyncTask work runs on the calling thread, so it is done before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Robolectric only records startService calls, so each recorded start is run here. A start
        // made by a service is recorded and picked up on a later pass, and the loop ends when none
        // are left.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> service =
                    Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            // Each start builds a new instance and runs onCreate, then onStartCommand with start
            // id 1. State that must last between starts, such as the camera in LEDService, must
            // therefore be static.
            Robolectric.buildService(service, started).create().startCommand(0, 1);
            // Idling after each start delivers what the service broadcast, such as icon updates.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(String title, int[] widgets) {
        Resources res = app().getResources();
        System.out.println("== " + title);
        for (int widget : widgets) {
            String name = shadowOf(AppWidgetManager.getInstance(app()))
                    .getAppWidgetProviderFor(widget).getClass().getSimpleName();
            StringBuilder line = new StringBuilder(name + ":");
            ViewGroup group = (ViewGroup) view(widget);
            // Only the direct children of the widget's root are listed. Image views print their
            // icon name; other views print their text in quotes.
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                line.append(' ').append(res.getResourceEntryName(child.getId())).append('=');
                if (child instanceof ImageView) {
                    line.append(icon(widget, child.getId()));
                } else {
                    line.append('"').append(text(widget, child.getId())).append('"');
                }
            }
            // Line breaks in a text, such as the date over the weekday, print as " / " so each
            // widget stays on one line.
            System.out.println(line.toString().replace("\n", " / "));
        }
    }
}
