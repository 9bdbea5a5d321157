/*
 * Drives a home-screen widget with five toggles: Wi-Fi, screen brightness, auto-sync, GPS and
 * Bluetooth. Each button's click is a broadcast back to this provider carrying a "custom:N" data
 * URI, and onReceive parses N and starts the matching change, usually on an AsyncTask. Every
 * redraw goes through buildUpdate, which reattaches the click intents and picks each icon from the
 * current system state, with -1 meaning "read it now". A single static SettingsObserver is created
 * on the first enable or update and dropped on disable, and it redraws the widget whenever a
 * brightness setting changes.
 */
package com.torvafen.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.torvafen.widget.utils.ControlUtil;
import com.evdavan.hexagonwidgets.R;

public class ControlWidgetProvider extends AppWidgetProvider {
    /**
     * Button ids travel as the scheme-specific part of the click intent's data URI and are parsed
     * back in onReceive, so each value must stay unique.
     */
    private static final int BUTTON_WIFI = 0;
    private static final int BUTTON_BRIGHTNESS = 1;
    private static final int BUTTON_SYNC = 2;
    private static final int BUTTON_GPS = 3;
    private static final int BUTTON_BLUETOOTH = 4;

    /**
     * Shared by all instances and receiver calls; being static it is lost when the process dies,
     * which is why onUpdate re-creates it as well as onEnabled.
     */
    private static SettingsObserver sSettingsObserver;
    /**
     * Set by requestBluetoothStateChange just before its background task reads it.
     */
    BluetoothAdapter blueAdapter;


    /**
     * Rebuilds every listed instance with -1 for both states, so Wi-Fi and Bluetooth are read from
     * the system rather than taken from a broadcast.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        checkObserver(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            appWidgetManager.updateAppWidget(appWidgetId, buildUpdate(context, -1, -1));
        }


        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds a complete view: layout, click intents and state icons. Passing a real Wi-Fi or
     * Bluetooth state lets a state-change broadcast draw the new state before the system getters
     * report it.
     */
    static RemoteViews buildUpdate(Context context, int wifiState, int bluetoothState) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.control_widget);
        setupButtons(context, views);
        updateWidgetState(context, views, wifiState, bluetoothState);
        return views;
    }

    /**
     * Redraws every instance of this provider, not a single widget id.
     */
    static void updateWidget(Context context, int wifiState, int bluetoothState) {
        updateWidget(context, buildUpdate(context, wifiState, bluetoothState));
    }

    /**
     * All five buttons target this same provider; only the data URI differs, as built in
     * getLaunchPendingIntent.
     */
    static void setupButtons(Context context, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.toggleWifi, getLaunchPendingIntent(context, BUTTON_WIFI));
        views.setOnClickPendingIntent(R.id.toggleGps, getLaunchPendingIntent(context, BUTTON_GPS));
        views.setOnClickPendingIntent(R.id.toggleSync, getLaunchPendingIntent(context, BUTTON_SYNC));
        views.setOnClickPendingIntent(R.id.toggleBluetooth, getLaunchPendingIntent(context, BUTTON_BLUETOOTH));
        views.setOnClickPendingIntent(R.id.toggleScreenBright,
                getLaunchPendingIntent(context, BUTTON_BRIGHTNESS));
    }

    /**
     * Set the toggle images of the given {@link RemoteViews} according to the
     * current states. A state of -1 means it is read from the system.
     */
    static void updateWidgetState(Context context, RemoteViews views, int wifiState, int bluetoothState) {
        int imageViewResource;


        // -1 comes from onUpdate, the settings observer and the button handlers; the state
        // broadcasts pass their extra instead.
        if (wifiState == -1)
            wifiState = ControlUtil.getWifiState(context);

        boolean gpsState = getLocationState(context);

        boolean syncState = ContentResolver.getMasterSyncAutomatically();

        // With no Bluetooth adapter the state stays -1, which matches neither on state below, so
        // the off icon is shown.
        if (bluetoothState == -1 && BluetoothAdapter.getDefaultAdapter() != null)
            bluetoothState = BluetoothAdapter.getDefaultAdapter().getState();

        int brightnessState = getBrightnessType(context);

        // WIFI
        // Set correct drawable for toggle state
        imageViewResource = R.drawable.pc_wifi_off;
        // The transitional ENABLING state already shows as on, so the icon follows a click without
        // waiting for the final state; DISABLING shows as off.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED
                || wifiState == WifiManager.WIFI_STATE_ENABLING) {
            imageViewResource = R.drawable.pc_wifi_on;
        }
        setImageViewResource(views, R.id.toggleWifi, imageViewResource);


        // GPS STATE
        imageViewResource = gpsState ? R.drawable.pc_gps_on : R.drawable.pc_gps_off;
        setImageViewResource(views, R.id.toggleGps, imageViewResource);


        // SYNC
        imageViewResource = syncState ? R.drawable.pc_sync_on : R.drawable.pc_sync_off;
        setImageViewResource(views, R.id.toggleSync, imageViewResource);

        // BLUETOOTH
        imageViewResource = R.drawable.pc_bt_off;
        if (bluetoothState == BluetoothAdapter.STATE_ON || bluetoothState == BluetoothAdapter.STATE_TURNING_ON) {
            imageViewResource = R.drawable.pc_bt_on;
        }
        setImageViewResource(views, R.id.toggleBluetooth, imageViewResource);


        // Set correct drawable for toggle state
        imageViewResource = R.drawable.pc_sb_on;
        // The index comes from getBrightnessType, e.g. a manual brightness of 77 gives 3 and the
        // pc_sbbg30 icon; the pc_sb_on preset only matters for values outside 0 to 6.
        switch (brightnessState) {
            case 0:
                imageViewResource = R.drawable.pc_sbbg_auto;
                break;
            case 1:
                imageViewResource = R.drawable.pc_sb_off;
                break;
            case 2:
                imageViewResource = R.drawable.pc_sbbg10;
                break;
            case 3:
                imageViewResource = R.drawable.pc_sbbg30;
                break;
            case 4:
                imageViewResource = R.drawable.pc_sbbg50;
                break;
            case 5:
                imageViewResource = R.drawable.pc_sbbg80;
                break;
            case 6:
                imageViewResource = R.drawable.pc_sb_on;
                break;
        }
        setImageViewResource(views, R.id.toggleScreenBright, imageViewResource);

    }

    /**
     * When the final widget is disabled, stop observing settings changes.
     */
    @Override
    public void onDisabled(Context context) {
        // Unregisters and clears the static observer so a later onEnabled or onUpdate creates a
        // fresh one.
        super.onDisabled(context);
        if (sSettingsObserver != null) {
            sSettingsObserver.stopObserving();
            sSettingsObserver = null;
        }
    }

    /**
     * Start listening for settings-change events.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        checkObserver(context);
    }

    /**
     * Start listening for settings-change events.
     */
    private static void checkObserver(Context context) {
        // The null check makes repeated onUpdate calls register only one observer. The no-argument
        // Handler binds to the calling thread's looper, so onChange runs on that thread.
        if (sSettingsObserver == null) {
            sSettingsObserver = new SettingsObserver(new Handler(), context);
            sSettingsObserver.startObserving();
        }
    }

    /**
     * Build a {@link PendingIntent} that broadcasts to this provider
     * for firing off our newly-selected widget button operation.
     */
    private static PendingIntent getLaunchPendingIntent(Context context, int buttonId) {
        // Intent.filterEquals ignores extras, so intents differing only in extras would share one
        // PendingIntent; the distinct data URI keeps the five buttons apart, e.g. sync becomes
        // custom:2.
        Intent launchIntent = new Intent();
        launchIntent.setClass(context, ControlWidgetProvider.class);
        // The ALTERNATIVE category is what onReceive uses to tell button clicks from system
        // broadcasts.
        launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        launchIntent.setData(Uri.parse("custom:" + buttonId));
        return PendingIntent.getBroadcast(context, 0 /* no requestCode */, launchIntent, 0 /* no flags */);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets AppWidgetProvider route widget lifecycle broadcasts to
        // onUpdate, onEnabled and onDisabled; the chain below handles the rest.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Uses the new state from the broadcast extra; if the extra is missing, -1 makes
            // updateWidgetState read it from the system.
            final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            updateWidget(context, wifiState, -1);
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            updateWidget(context, -1, -1);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            updateWidget(context, -1, bluetoothState);
        } else if ("com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(action)) {
            // A sync status change carries no state to pass on, so everything is reread.
            updateWidget(context, -1, -1);
        } else if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Uri data = intent.getData();
            // For data custom:2 the scheme-specific part is "2", so buttonId 2 selects sync. A
            // non-numeric part would throw NumberFormatException.
            int buttonId = Integer.parseInt(data.getSchemeSpecificPart());
            if (buttonId == BUTTON_WIFI) {
                requestStateChange(context);
            } else if (buttonId == BUTTON_BRIGHTNESS) {
                requestBrightnessChange(context);
            } else if (buttonId == BUTTON_SYNC) {
                // The current auto-sync flag is read here on the main thread and inverted inside
                // requestSYNCStateChange.
                boolean syncState = ContentResolver.getMasterSyncAutomatically();
                requestSYNCStateChange(context, syncState);
            } else if (buttonId == BUTTON_GPS) {
                // GPS is not switched by this class here but forwarded through toggle as a
                // broadcast to a provider in the settings package; no redraw is requested on this
                // path.
                toggle(context, BUTTON_GPS);
            } else if (buttonId == BUTTON_BLUETOOTH) {
                requestBluetoothStateChange(context);
            }
        }
    }

    /**
     * Inverts the given auto-sync state in the background, then refreshes the
     * widget.
     */
    protected void requestSYNCStateChange(final Context context, boolean desiredState) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                ContentResolver.setMasterSyncAutomatically(!desiredState);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread after the write has finished, so the
                // redraw reads the new sync flag.
                updateWidget(context, -1, -1);
            }

        }.execute();
    }

    /**
     * Switches the GPS provider on or off in the background.
     */
    protected void requestGPSStateChange(final Context context) {
        final ContentResolver resolver = context.getContentResolver();
        // The current state is captured before the task starts; the task writes its inverse.
        final boolean state = getLocationState(context);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... args) {
                Settings.Secure.setLocationProviderEnabled(resolver,
                        LocationManager.GPS_PROVIDER, !state);

                return state;
            }

            @Override
            protected void onPostExecute(Boolean result) {
            }
        }.execute();
    }

    /**
     * Switches Bluetooth on or off in the background.
     */
    protected void requestBluetoothStateChange(final Context context) {
        // Returns without doing anything on devices that have no Bluetooth adapter.
        blueAdapter = BluetoothAdapter.getDefaultAdapter();
        if (blueAdapter == null)
            return;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                // The on/off check happens in the background at the moment of the change. No
                // redraw is requested here; the icon changes when a Bluetooth state broadcast
                // reaches onReceive.
                if (blueAdapter.isEnabled()) {
                    blueAdapter.disable();
                } else {
                    blueAdapter.enable();
                }

                return null;
            }
        }.execute();
    }

    /**
     * Reads the GPS provider's enabled flag from secure settings; used for the icon and by
     * requestGPSStateChange.
     */
    public static boolean getLocationState(Context con) {
        return Settings.Secure.isLocationProviderEnabled(con.getContentResolver(),
                LocationManager.GPS_PROVIDER);
    }

    /**
     * Switches Wi-Fi on or off in the background.
     */
    protected void requestStateChange(final Context context) {
        final WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // With no Wi-Fi service the click only logs and changes nothing.
        if (wifiManager == null) {
            Log.d("", "No wifiManager.");
        } else {
            // The target state is fixed on the calling thread at click time, and the background
            // task only applies it. No redraw is requested here; the Wi-Fi state broadcast path in
            // onReceive carries the new state.
            final boolean desiredState = !wifiManager.isWifiEnabled();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... args) {
                    wifiManager.setWifiEnabled(desiredState);
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Builds the same kind of intent as getLaunchPendingIntent, category ALTERNATIVE plus
     * custom:idx data, but addressed to the named provider class in the settings package, and
     * sends it at once. If the PendingIntent has been cancelled, the stack trace is printed and
     * nothing else happens.
     */
    public static void toggle(Context context, int idx) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        Uri uri = Uri.parse("custom:" + idx);
        intent.setData(uri);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the settings reads and writes off the main thread, then redraws from onPostExecute on
     * the main thread.
     */
    protected void requestBrightnessChange(final Context context) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... args) {
                toggleBrightness(context);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                updateWidget(context, -1, -1);
            }
        }.execute();
    }

    /**
     * Cycles the screen brightness from automatic through increasing manual
     * levels and back to automatic.
     */
    private void toggleBrightness(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            // getInt without a default throws SettingNotFoundException when a key is absent; the
            // catch below logs it and nothing is written.
            int brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
            int brightnessMode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE);
            // From automatic mode the cycle restarts at manual brightness 1.
            if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                brightness = 1;
                brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
            } else {
                // Each step jumps to the next fixed level above the current value: 1 goes to 25,
                // 25 to 77, 100 to 128, 204 to 255, and 255 back to automatic. These levels are
                // the exact values getBrightnessType recognises.
                if (brightness < 25) {
                    brightness = 25;
                    brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                } else if (brightness < 77) {
                    brightness = 77;
                    brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                } else if (brightness < 128) {
                    brightness = 128;
                    brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                } else if (brightness < 204) {
                    brightness = 204;
                    brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                } else if (brightness < 255) {
                    brightness = 255;
                    brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                } else {
                    // This brightness of 1 is never stored, because the automatic branch below
                    // writes only the mode.
                    brightness = 1;
                    brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

                }
            }
            // Only the mode is stored; notifyChange on its URI also reaches SettingsObserver,
            // which redraws the widget.
            if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
                Uri uri = Settings.System
                        .getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
                context.getContentResolver().notifyChange(uri, null);
            }
            // The mode is written before the level, and change notifications are sent for both
            // URIs, which also drives the SettingsObserver redraw.
            if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                // Set the system into the mode the user wants
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
                // Store the new system brightness
                Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, brightness);
                Uri uri = Settings.System
                        .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
                context.getContentResolver().notifyChange(uri, null);
                uri = Settings.System
                        .getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
                context.getContentResolver().notifyChange(uri, null);

                // Below JELLY_BEAN_MR1 it also starts DummyActivity with the new level as extra
                // "b". FLAG_ACTIVITY_NEW_TASK is required because this context is not an activity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Intent intent = new Intent(context, DummyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("b", brightness);
                    context.startActivity(intent);
                }
            }

        } catch (Settings.SettingNotFoundException snfe) {
            // A missing setting ends the toggle with only a debug log.
            Log.d("", "toggleBrightness: " + snfe);
        }
    }

    /**
     * Maps the current brightness setting to a level index: 0 is automatic,
     * 1 to 6 are the manual levels.
     */
    private static int getBrightnessType(Context context) {

        if (ControlUtil.isAutoBrightnessModeOn(context)) {
            return 0;
        } else {

            int brightness = ControlUtil.getBrightness(context);

            // Only the exact levels written by toggleBrightness map to 1 to 5; any other value,
            // such as 255 or a level of 100 set elsewhere, falls to 6.
            switch (brightness) {
                case 1:
                    return 1;
                case 25:
                    return 2;
                case 77:
                    return 3;
                case 128:
                    return 4;
                case 204:
                    return 5;
                default:
                    return 6;

            }

        }
    }

    /**
     * Set image to image view
     */
    private static void setImageViewResource(RemoteViews views, int viewId, int resource) {
        views.setImageViewResource(viewId, resource);
    }

    public static void updateWidget(Context context, RemoteViews views) {
        // Click intents are reattached here too, so any RemoteViews passed in is complete before
        // it replaces the layout of every instance of this provider.
        setupButtons(context, views);
        // Push update for this widget to the home screen
        ComponentName thisWidget = new ComponentName(context, ControlWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, views);
    }

    /**
     * Observer to watch for changes to the {@link Settings.System#SCREEN_BRIGHTNESS} and
     * {@link Settings.System#SCREEN_BRIGHTNESS_MODE} settings. On change it updates the widget.
     */
    private static class SettingsObserver extends ContentObserver {
        /**
         * Holds the context from the first checkObserver call for as long as the static observer
         * lives.
         */
        private Context mContext;

        SettingsObserver(Handler handler, Context context) {
            super(handler);
            mContext = context;
        }

        void startObserving() {
            final ContentResolver resolver = mContext.getContentResolver();
            // Both registrations pass notifyForDescendants false, so only these exact setting URIs
            // trigger onChange.
            resolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                    false, this);
            resolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE),
                    false, this);
        }

        void stopObserving() {
            final ContentResolver resolver = mContext.getContentResolver();
            // One unregister call removes both registrations.
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Ignores which setting changed and rereads every state from the system.
            updateWidget(mContext, -1, -1);
        }
    }
}
