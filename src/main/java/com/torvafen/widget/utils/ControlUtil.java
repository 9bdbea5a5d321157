/*
 * Static helpers that read or change device state through system services and the Settings.System
 * table: Wi-Fi, brightness mode and level, auto-rotate, mobile data and ringer mode. Each call
 * looks the service or resolver up from the given context and keeps nothing, so a value read is
 * current only at the moment it is read.
 */
package com.torvafen.widget.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class ControlUtil {

	public static int getWifiState(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wm.getWifiState();
	}

	/**
	 * True when the screen brightness mode is automatic.
	 */
	public static boolean isAutoBrightnessModeOn(Context context) {
		// A brightness mode that was never written reads as manual, so the result is false rather
		// than an exception.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public static int getBrightness(Context context) {
		// Returns 0 when no level has been written.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
	}

	public static boolean isAutoRotateModeOn(Context context) {
		// On only when the stored value is exactly 1; a missing value reads as 0, meaning off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	public static void toggleAutoRotateMode(Context context) {
		ContentResolver cr = context.getContentResolver();
		// Reads the current value, then writes its opposite, so two calls in a row go 0 to 1 and
		// back to 0.
		Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION,
				isAutoRotateModeOn(context) ? 0 : 1);
	}

	public static boolean getMobileDataStatus(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.isDataEnabled();
	}

	/**
	 * Sets the mobile-data switch to the given state.
	 */
	public static void toggleMobileData(Context context, boolean enabled) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.setDataEnabled(enabled);
	}

	public static int getRingtoneMode(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Returns the AudioManager ringer constant for silent, vibrate or normal.
		return am.getRingerMode();
	}

	public static void setRingtoneMode(Context context, int mode) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(mode);
	}
}
