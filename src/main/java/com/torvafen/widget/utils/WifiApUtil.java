/*
 * Reads and toggles the Wi-Fi hotspot by looking up WifiManager methods by name through
 * reflection. The constants match the hotspot state broadcast and its int extra so callers can
 * decode it.
 */
package com.torvafen.widget.utils;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WifiApUtil {
	public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	public static final String EXTRA_WIFI_AP_STATE = "wifi_state";

	public static final int WIFI_AP_STATE_DISABLED = 11;
	public static final int WIFI_AP_STATE_DISABLING = 10;
	public static final int WIFI_AP_STATE_ENABLED = 13;
	public static final int WIFI_AP_STATE_ENABLING = 12;
	public static final int WIFI_AP_STATE_FAILED = 14;
	
	public static int getWifiApState(Intent intent) {
		// A missing extra reads as WIFI_AP_STATE_FAILED (14).
		return intent.getIntExtra(EXTRA_WIFI_AP_STATE, WIFI_AP_STATE_FAILED);
	}
	
	public static boolean setWifiApEnabled(WifiManager wifiManager, boolean enabled) {
		if(enabled){
			// Station Wi-Fi is switched off before the hotspot is enabled, and disabling leaves it
			// untouched.
			wifiManager.setWifiEnabled(false);
		}
		try{
			// Passes the stored hotspot configuration, which is null if that lookup failed.
			WifiConfiguration wifiConfig=getWifiApConfiguration(wifiManager);
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			return (Boolean) method.invoke(wifiManager, wifiConfig, enabled);				
			
		}catch (Exception e) {
		}
		// Reached when the method is missing or the call throws, with the exception discarded.
		return false;
	}

	public static WifiConfiguration getWifiApConfiguration(WifiManager wifiManager) {
		WifiConfiguration config=null;
		try{
			Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
			config = (WifiConfiguration) method.invoke(wifiManager);	
			
		}catch(Exception ex){
			ex.printStackTrace();
		}	
		return config;
	}

	public static boolean isWifiApEnabled(WifiManager wifiManager) {
		// Stays false when reflection fails.
		boolean isEnabled=false;
		try{
			Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			isEnabled = (Boolean) method.invoke(wifiManager);	
			
		}catch(Exception ex){
			ex.printStackTrace();
		}	
		return isEnabled;
	}
}
