/*
 * Robolectric tests for the first control widget's Wi-Fi, GPS, sync, Bluetooth and brightness
 * buttons, and for DummyActivity. Each test seeds system state, places a widget through
 * HomeScreen, taps or broadcasts, and then reads back both the system value and the drawn icon.
 * The provider is disabled after each test. One test also checks that disabling leaves no
 * brightness observers registered.
 */
package com.torvafen.widget;

import static com.torvafen.widget.HomeScreen.app;
import static com.torvafen.widget.HomeScreen.icon;
import static com.torvafen.widget.HomeScreen.place;
import static com.torvafen.widget.HomeScreen.remove;
import static com.torvafen.widget.HomeScreen.send;
import static com.torvafen.widget.HomeScreen.tap;
import static com.torvafen.widget.HomeScreen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import com.evdavan.hexagonwidgets.R;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class ControlWidgetProviderTest {

    @After
    public void removeWidget() throws Exception {
        remove(ControlWidgetProvider.class);
    }

    private static int placeWidget() throws Exception {
        return place(ControlWidgetProvider.class, R.layout.control_widget);
    }

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void placedWidgetShowsTheSystemState() throws Exception {
        ContentResolver cr = app().getContentResolver();
        // Wi-Fi is enabled by default on the test device, so it is switched off to see the off
        // icon.
        wifi().setWifiEnabled(false);
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // 77 is about 30 percent of 255, matching the number in the expected pc_sbbg30 icon name.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 77);

        int widget = placeWidget();

        assertEquals("pc_wifi_off", icon(widget, R.id.toggleWifi));
        // Location is not seeded, so GPS reads off.
        assertEquals("pc_gps_off", icon(widget, R.id.toggleGps));
        assertEquals("pc_sync_on", icon(widget, R.id.toggleSync));
        assertEquals("pc_bt_on", icon(widget, R.id.toggleBluetooth));
        assertEquals("pc_sbbg30", icon(widget, R.id.toggleScreenBright));
    }

    @Test
    public void wifiButtonSwitchesWifiAndTheIconFollowsTheBroadcast() throws Exception {
        int widget = placeWidget();
        assertEquals("pc_wifi_on", icon(widget, R.id.toggleWifi));

        tap(widget, R.id.toggleWifi);
        // Only the system switch is checked here. The icon is checked after the state broadcast,
        // which is what the widget redraws on.
        assertFalse(wifi().isWifiEnabled());

        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertEquals("pc_wifi_off", icon(widget, R.id.toggleWifi));
    }

    @Test
    public void brightnessButtonCyclesFromAutomaticThroughTheLevelsBackToAutomatic() throws Exception {
        // Seeds automatic mode at level 128 with rotation off.
        HomeScreen.giveScreenSettings();
        ContentResolver cr = app().getContentResolver();
        int widget = placeWidget();
        assertEquals("pc_sbbg_auto", icon(widget, R.id.toggleScreenBright));

        // Each tap from automatic switches to manual and steps through these levels in order. 25,
        // 77, 128 and 204 are about 10, 30, 50 and 80 percent of 255, the numbers in the icon
        // names, while 1 and 255 draw the off and on icons.
        int[] levels = {1, 25, 77, 128, 204, 255};
        String[] icons = {"pc_sb_off", "pc_sbbg10", "pc_sbbg30", "pc_sbbg50", "pc_sbbg80", "pc_sb_on"};
        for (int i = 0; i < levels.length; i++) {
            tap(widget, R.id.toggleScreenBright);
            assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                    Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
            assertEquals(levels[i], Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
            assertEquals(icons[i], icon(widget, R.id.toggleScreenBright));
        }
        // A tap past 255 returns to automatic mode and the automatic icon.
        tap(widget, R.id.toggleScreenBright);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals("pc_sbbg_auto", icon(widget, R.id.toggleScreenBright));
        // DummyActivity is for SDK 16 and below only.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void brightnessObserverRedrawsOnAnOutsideChangeUntilTheWidgetIsDisabled() throws Exception {
        HomeScreen.giveScreenSettings();
        ContentResolver cr = app().getContentResolver();
        Uri brightness = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        int widget = placeWidget();

        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 204);
        // Writing both settings directly and notifying the level URI acts as an outside change.
        // Idling delivers it to the widget's observer, which redraws for 204, the 80 icon.
        cr.notifyChange(brightness, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pc_sbbg80", icon(widget, R.id.toggleScreenBright));

        // Disabling must unregister the observers on both the level and the mode URIs.
        remove(ControlWidgetProvider.class);
        assertTrue(shadowOf(cr).getContentObservers(brightness).isEmpty());
        assertTrue(shadowOf(cr).getContentObservers(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE)).isEmpty());
    }

    @Test
    public void dummyActivityAppliesTheLevelToItsWindowAndFinishes() {
        // 51 is a fifth of 255, so the window's brightness must be 0.2.
        Intent intent = new Intent(app(), DummyActivity.class).putExtra("b", 51);
        ActivityController<DummyActivity> controller =
                Robolectric.buildActivity(DummyActivity.class, intent).setup();
        DummyActivity activity = controller.get();

        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // Idling one second of the main looper's clock runs the 500 ms delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void syncButtonInvertsMasterSyncAndRedraws() throws Exception {
        // Master sync starts off, so the first tap shows the change to on and the second shows the
        // change back.
        ContentResolver.setMasterSyncAutomatically(false);
        int widget = placeWidget();

        tap(widget, R.id.toggleSync);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals("pc_sync_on", icon(widget, R.id.toggleSync));

        tap(widget, R.id.toggleSync);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals("pc_sync_off", icon(widget, R.id.toggleSync));
    }

    @Test
    public void gpsButtonAsksTheSettingsWidgetAndTheIconFollowsProvidersChanged() throws Exception {
        int widget = placeWidget();

        tap(widget, R.id.toggleGps);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent toSettings = sent.get(sent.size() - 1);
        // The last broadcast after the tap is the request to the system settings widget. Its
        // component, data string and category must match exactly.
        assertEquals("com.android.settings/.widget.SettingsAppWidgetProvider",
                toSettings.getComponent().flattenToShortString());
        assertEquals("custom:3", toSettings.getDataString());
        assertTrue(toSettings.hasCategory(Intent.CATEGORY_ALTERNATIVE));

        // The system's answer redraws the icon from the location state (off on this device).
        ((ImageView) view(widget).findViewById(R.id.toggleGps)).setImageResource(R.drawable.pc_gps_on);
        send(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertEquals("pc_gps_off", icon(widget, R.id.toggleGps));
    }

    @Test
    public void bluetoothButtonSwitchesBluetoothAndTheIconFollowsTheBroadcast() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is disabled first, so placement draws off and the tap turns it on.
        adapter.disable();
        int widget = placeWidget();
        assertEquals("pc_bt_off", icon(widget, R.id.toggleBluetooth));

        tap(widget, R.id.toggleBluetooth);
        assertTrue(adapter.isEnabled());

        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals("pc_bt_on", icon(widget, R.id.toggleBluetooth));
    }

    @Test
    public void phoneWithoutBluetoothShowsItOffAndTheButtonDoesNothing() throws Exception {
        // The device reports no Bluetooth support. Placement must still draw off, and a tap must
        // leave it off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        int widget = placeWidget();
        assertEquals("pc_bt_off", icon(widget, R.id.toggleBluetooth));

        tap(widget, R.id.toggleBluetooth);
        assertEquals("pc_bt_off", icon(widget, R.id.toggleBluetooth));
    }
}
