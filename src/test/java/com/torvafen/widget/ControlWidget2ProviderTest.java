/*
 * Robolectric tests for the second control widget, driven through the HomeScreen helpers the way a
 * launcher and the system would drive it. Each test seeds a system state, places a widget, then
 * taps buttons or sends broadcasts. It checks both the system value and the name of the icon
 * drawn. The provider is disabled after every test, so each test starts from a fresh enable.
 */
package com.torvafen.widget;

import static com.torvafen.widget.HomeScreen.app;
import static com.torvafen.widget.HomeScreen.icon;
import static com.torvafen.widget.HomeScreen.place;
import static com.torvafen.widget.HomeScreen.remove;
import static com.torvafen.widget.HomeScreen.send;
import static com.torvafen.widget.HomeScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.evdavan.hexagonwidgets.R;
import com.torvafen.widget.utils.WifiApUtil;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class ControlWidget2ProviderTest {

    /** A phone whose Wi-Fi hotspot is on. */
    @Implements(WifiManager.class)
    public static class HotspotOnWifiManager extends ShadowWifiManager {
        /**
         * Always true, so every hotspot read in a test using this shadow sees it enabled.
         */
        @Implementation
        protected boolean isWifiApEnabled() {
            return true;
        }
    }

    @After
    public void removeWidget() throws Exception {
        // Runs after every test, so the next test's placement sends a fresh enable.
        remove(ControlWidget2Provider.class);
    }

    private static int placeWidget() throws Exception {
        // Enables the provider, places one widget with the second control layout, settles and
        // returns the widget id.
        return place(ControlWidget2Provider.class, R.layout.control_widget2);
    }

    private static AudioManager audio() {
        return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void placedWidgetShowsTheSystemState() throws Exception {
        // Every state is written before placement, so the first draw must read it from the system.
        Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        ((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        int widget = placeWidget();

        assertEquals("pc2_ar_on", icon(widget, R.id.toggleRotate));
        assertEquals("pc2_md_on", icon(widget, R.id.toggleMobileData));
        // No torch has been lit, so the flashlight draws off. The hotspot draws off under the
        // default Wi-Fi shadow.
        assertEquals("pc2_fl_off", icon(widget, R.id.toggleFlashLight));
        assertEquals("pc2_hs_off", icon(widget, R.id.toggleHotspot));
        assertEquals("pc2_rm_vibtare", icon(widget, R.id.toggleRingerMode));
    }

    @Test
    @Config(shadows = HotspotOnWifiManager.class)
    public void placedWidgetReadsTheHotspotOfThePhone() throws Exception {
        int widget = placeWidget();
        // The overriding shadow makes the hotspot read as enabled, so placement alone must draw it
        // on.
        assertEquals("pc2_hs_on", icon(widget, R.id.toggleHotspot));
    }

    @Test
    public void rotateButtonFlipsAutoRotateAndTheObserverFollowsOutsideChanges() throws Exception {
        // Seeds rotation at 0, so the widget starts with auto-rotate off.
        HomeScreen.giveScreenSettings();
        ContentResolver cr = app().getContentResolver();
        int widget = placeWidget();
        assertEquals("pc2_ar_off", icon(widget, R.id.toggleRotate));

        // One tap flips the setting from 0 to 1 and redraws the button as on.
        tap(widget, R.id.toggleRotate);
        assertEquals(1, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION));
        assertEquals("pc2_ar_on", icon(widget, R.id.toggleRotate));

        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
        // Writing the setting directly and notifying its URI acts as another app changing
        // rotation. Idling the main looper delivers the change to the widget's observer, which
        // must redraw the button off.
        cr.notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pc2_ar_off", icon(widget, R.id.toggleRotate));
    }

    @Test
    public void mobileDataButtonSwitchesDataAndTheIconFollowsConnectivity() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        telephony.setDataEnabled(false);
        int widget = placeWidget();

        tap(widget, R.id.toggleMobileData);
        // The tap changes telephony's data switch. The icon is checked only after a connectivity
        // broadcast, which is what the widget redraws the data icon on.
        assertTrue(telephony.isDataEnabled());

        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("pc2_md_on", icon(widget, R.id.toggleMobileData));
    }

    @Test
    public void flashLightButtonSwitchesTheTorchThroughLEDService() throws Exception {
        int widget = placeWidget();

        // The tap starts LEDService, which settle runs, so afterwards the lit camera sits in its
        // static field.
        tap(widget, R.id.toggleFlashLight);
        Camera camera = LEDService.sCamera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals("pc2_fl_on", icon(widget, R.id.toggleFlashLight));
        // Another redraw keeps the lit torch on.
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertEquals("pc2_fl_on", icon(widget, R.id.toggleFlashLight));

        tap(widget, R.id.toggleFlashLight);
        // The second tap must release the camera and clear the field. The camera captured after
        // the first tap is checked for release.
        assertNull(LEDService.sCamera);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals("pc2_fl_off", icon(widget, R.id.toggleFlashLight));
    }

    @Test
    public void hotspotIconFollowsApStateBroadcastsAndTheButtonReachesWifiApUtil() throws Exception {
        int widget = placeWidget();
        Intent apState = new Intent(WifiApUtil.WIFI_AP_STATE_CHANGED_ACTION);

        // One intent is reused, and each putExtra replaces the state. Enabled and enabling both
        // draw on; disabled draws off.
        send(apState.putExtra(WifiApUtil.EXTRA_WIFI_AP_STATE, WifiApUtil.WIFI_AP_STATE_ENABLED));
        assertEquals("pc2_hs_on", icon(widget, R.id.toggleHotspot));
        send(apState.putExtra(WifiApUtil.EXTRA_WIFI_AP_STATE, WifiApUtil.WIFI_AP_STATE_ENABLING));
        assertEquals("pc2_hs_on", icon(widget, R.id.toggleHotspot));
        send(apState.putExtra(WifiApUtil.EXTRA_WIFI_AP_STATE, WifiApUtil.WIFI_AP_STATE_DISABLED));
        assertEquals("pc2_hs_off", icon(widget, R.id.toggleHotspot));

        // Switching the hotspot on turns station Wi-Fi off first.
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts enabled on the test device, so its drop to disabled after the tap is
        // visible.
        assertTrue(wifi.isWifiEnabled());
        tap(widget, R.id.toggleHotspot);
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void ringerButtonCyclesSilentVibrateNormalAndFollowsRingerBroadcasts() throws Exception {
        // Starting from normal, three taps cycle silent, vibrate and back to normal. Each step is
        // checked in the audio service and in the icon.
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        int widget = placeWidget();

        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
                AudioManager.RINGER_MODE_NORMAL};
        String[] icons = {"pc2_rm_slient", "pc2_rm_vibtare", "pc2_rm_normal"};
        for (int i = 0; i < modes.length; i++) {
            tap(widget, R.id.toggleRingerMode);
            assertEquals(modes[i], audio().getRingerMode());
            assertEquals(icons[i], icon(widget, R.id.toggleRingerMode));
        }

        // A mode set outside the widget, followed by the ringer broadcast, must redraw the icon to
        // match.
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertEquals("pc2_rm_vibtare", icon(widget, R.id.toggleRingerMode));
    }
}
