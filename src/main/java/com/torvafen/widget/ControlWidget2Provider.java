/*
 * Runs a home-screen widget with five toggle buttons (auto-rotate, mobile data, flashlight,
 * hotspot and ringer mode), drawing each icon from the current system state. Clicks come back to
 * onReceive as intents carrying a "custom:N" data URI and are dispatched by button index to
 * toggles, most of which run on an AsyncTask and then redraw every instance through updateWidget.
 * System broadcasts and a static ContentObserver on the rotation setting trigger the same redraw.
 * buildUpdate takes the flashlight and hotspot states as arguments, with -1 meaning "read them
 * live", so a caller that just received a new state can pass it in directly. One observer is
 * shared by all instances: it is created lazily on update or enable and torn down in onDisabled.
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
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.torvafen.widget.utils.ControlUtil;
import com.torvafen.widget.utils.WifiApUtil;
import com.evdavan.hexagonwidgets.R;

public class ControlWidget2Provider extends AppWidgetProvider {
	/**
	 * Set only by requestBluetoothStateChange and read by that method's background task.
	 */
	BluetoothAdapter blueAdapter;
	/**
	 * Action strings matched in onReceive: ON forces the flashlight icon lit and OFF forces it
	 * unlit, without asking LEDService.
	 */
	public static final String UPDATE_WIDGET_ON = "com.freek.ledwidget.LEDWidgetProvider.UPDATE_WIDGET_ON";
	public static final String UPDATE_WIDGET_OFF = "com.freek.ledwidget.LEDWidgetProvider.UPDATE_WIDGET_OFF";

	/**
	 * Button indices written into each click intent's data URI as "custom:N" and parsed back in
	 * onReceive.
	 */
	private static final int BUTTON_ROTATE = 0;
	private static final int BUTTON_RINGER_MODE = 1;
	private static final int BUTTON_SYNC = 2;
	private static final int BUTTON_MOBILE_DATA = 3;
	private static final int BUTTON_HOTSPOT = 4;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The static observer field starts out null again in a fresh process, so the observer is
		// also checked here and not only in onEnabled.
		checkObserver(context);
		for (int i = 0; i < appWidgetIds.length; i++) {
			// Each id gets a freshly built RemoteViews; passing -1, -1 makes the flashlight and
			// hotspot states be read live.
			appWidgetManager.updateAppWidget(appWidgetIds[i], buildUpdate(
					context, -1, -1));
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Click intents and icons are both set on one new RemoteViews, because a full updateAppWidget
	 * replaces the whole view and a views object without the pending intents would leave the
	 * buttons dead.
	 */
	static RemoteViews buildUpdate(Context context, int flashLight, int hotspot) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.control_widget2);

		setupButtons(context, views);

		updateWidgetState(context, views, flashLight, hotspot);

		return views;
	}

	/**
	 * Builds the views and pushes them to every instance of this provider through the
	 * ComponentName overload below.
	 */
	static void updateWidget(Context context, int flashLight, int hotspot) {
		updateWidget(context, buildUpdate(context, flashLight, hotspot));
	}

	static void setupButtons(Context context, RemoteViews views) {
		views.setOnClickPendingIntent(R.id.toggleRotate,
				getLaunchPendingIntent(context, BUTTON_ROTATE));
		views.setOnClickPendingIntent(R.id.toggleMobileData,
				getLaunchPendingIntent(context, BUTTON_MOBILE_DATA));
		views.setOnClickPendingIntent(R.id.toggleFlashLight,
				getFlashLightPendingIntent(context));
		views.setOnClickPendingIntent(R.id.toggleHotspot,
				getLaunchPendingIntent(context, BUTTON_HOTSPOT));
		views.setOnClickPendingIntent(R.id.toggleRingerMode,
				getLaunchPendingIntent(context, BUTTON_RINGER_MODE));
	}

	static void updateWidgetState(Context context, RemoteViews views,
			int flashLight, int hotspot) {
		boolean autoRotateState = ControlUtil.isAutoRotateModeOn(context);
		boolean mobileDataState = ControlUtil.getMobileDataStatus(context);

		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// -1 means "unknown": read the current hotspot state instead
		if (hotspot == -1) {
			if (WifiApUtil.isWifiApEnabled(wm)) {
				hotspot = WifiApUtil.WIFI_AP_STATE_ENABLED;
			} else {
				hotspot = WifiApUtil.WIFI_AP_STATE_DISABLED;
			}
		}

		// -1 means "unknown": the torch is lit while LEDService holds the camera
		if (flashLight == -1) {
			flashLight = LEDService.sCamera != null ? 1 : 0;
		}

		int ringerMode = ControlUtil.getRingtoneMode(context);

		setImageViewResource(views, R.id.toggleRotate, autoRotateState ? R.drawable.pc2_ar_on
				: R.drawable.pc2_ar_off);
		setImageViewResource(views, R.id.toggleMobileData,
				mobileDataState ? R.drawable.pc2_md_on : R.drawable.pc2_md_off);
		setImageViewResource(views, R.id.toggleFlashLight, flashLight == 1 ? R.drawable.pc2_fl_on
				: R.drawable.pc2_fl_off);

		setImageViewResource(views, R.id.toggleHotspot,
				hotspot == WifiApUtil.WIFI_AP_STATE_ENABLED ? R.drawable.pc2_hs_on : R.drawable.pc2_hs_off);

		// The silent icon is the default, so a ringer mode outside the three cases still gets an
		// icon.
		int resId = R.drawable.pc2_rm_slient;

		switch (ringerMode) {
		case AudioManager.RINGER_MODE_NORMAL:
			resId = R.drawable.pc2_rm_normal;
			break;
		case AudioManager.RINGER_MODE_SILENT:
			resId = R.drawable.pc2_rm_slient;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			resId = R.drawable.pc2_rm_vibtare;
			break;
		}
		setImageViewResource(views, R.id.toggleRingerMode, resId);
	}

	/**
	 * Used to unregister the settings observer
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		if (sSettingsObserver != null) {
			sSettingsObserver.stopObserving();
			sSettingsObserver = null;
		}
	}

	/**
	 * Used to register the settings observer
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		checkObserver(context);
		Log.d("", "onEnabled");
	}

	/**
	 * new Handler() binds to the looper of the calling thread, which is the main thread for
	 * receiver callbacks, so onChange runs there.
	 */
	private static void checkObserver(Context context) {
		if (sSettingsObserver == null) {
			sSettingsObserver = new SettingsObserver(new Handler(), context);
			sSettingsObserver.startObserving();
		}
	}

	/**
	 * Creates PendingIntent to notify the widget of a button click.
	 * 
	 * @param context
	 * @param buttonId
	 */
	private static PendingIntent getLaunchPendingIntent(Context context,
			int buttonId) {
		// The click intents differ only in their data URI, and that is enough for each button to
		// get its own PendingIntent even though all of them share request code 0.
		Intent launchIntent = new Intent();
		launchIntent.setClass(context, ControlWidget2Provider.class);
		// This category is how onReceive tells button clicks apart from system broadcasts.
		launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		launchIntent.setData(Uri.parse("custom:" + buttonId));
		return PendingIntent.getBroadcast(context, 0, launchIntent, 0);
	}

	private static PendingIntent getFlashLightPendingIntent(Context context) {
		// The flashlight button goes straight to LEDService and not to this receiver;
		// FLAG_UPDATE_CURRENT refreshes any existing PendingIntent with the same identity.
		Intent receiver = new Intent(context, LEDService.class);
		receiver.setAction(LEDService.ACTION_TOGGLE_LED);

		return PendingIntent.getService(context,
				0, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Receives and processes a button pressed intent or state change.
	 * 
	 * @param context
	 * @param intent
	 * 
	 */

	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			Log.d("", action);
		}
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// ignored
		} else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
			updateWidget(context, -1, -1);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			updateWidget(context, -1, -1);
		} else if ("com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(action)) {
			updateWidget(context, -1, -1);
		} else if (WifiApUtil.WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
			int wifiapstate = WifiApUtil.getWifiApState(intent);
			Log.d("", "ap:" + wifiapstate);
			// Transitional enabling and disabling states are skipped, so the icon keeps its last
			// settled state until the change completes.
			if (wifiapstate == WifiApUtil.WIFI_AP_STATE_DISABLED
					|| wifiapstate == WifiApUtil.WIFI_AP_STATE_ENABLED) {
				updateWidget(context, -1, wifiapstate);
			}
		} else if (UPDATE_WIDGET_ON.equals(action)) {
			updateWidget(context, 1, -1);
		} else if (UPDATE_WIDGET_OFF.equals(action)) {
			updateWidget(context, 0, -1);
		} else if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
			Uri data = intent.getData();
			// For example, data "custom:3" gives a scheme-specific part of "3", which parses to
			// BUTTON_MOBILE_DATA.
			int buttonId = Integer.parseInt(data.getSchemeSpecificPart());

			if (buttonId == BUTTON_ROTATE) {
				requestRotationChange(context);
			} else if (buttonId == BUTTON_RINGER_MODE) {
				requestRingerModeChange(context);
			} else if (buttonId == BUTTON_SYNC) {
			} else if (buttonId == BUTTON_MOBILE_DATA) {
				// The toggle runs on the receiver thread with no explicit redraw here; the icon
				// changes when the connectivity branch above receives its broadcast.
				boolean state = ControlUtil.getMobileDataStatus(context);
				ControlUtil.toggleMobileData(context, !state);
			} else if (buttonId == BUTTON_HOTSPOT) {
				WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				// Likewise there is no redraw here; the WIFI_AP_STATE_CHANGED_ACTION branch
				// redraws the icon once the new state settles.
				WifiApUtil.setWifiApEnabled(wm, !WifiApUtil.isWifiApEnabled(wm));
			}
		}

	}

	/**
	 * Updates the SYNC state and triggers an update
	 */
	protected void requestSYNCStateChange(final Context context,
			final boolean desiredState) {
		new AsyncTask<Void, Void, Boolean>() {

			protected Boolean doInBackground(Void... params) {
				// Passes the negation of desiredState, so a caller supplies the current sync state
				// to flip it.
				ContentResolver.setMasterSyncAutomatically(!desiredState);
				return true;
			}

			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the main thread after the write, so the redraw reads the
				// new setting.
				updateWidget(context, -1, -1);
			}
		}.execute();
	}

	protected void requestGPSStateChange(final Context context) {
		final ContentResolver resolver = context.getContentResolver();
		// The current GPS state is read on the calling thread so that the background task writes
		// its inverse.
		final boolean state = getLocationState(context);
		new AsyncTask<Void, Void, Boolean>() {

			protected Boolean doInBackground(Void... params) {
				Settings.Secure.setLocationProviderEnabled(resolver, LocationManager.GPS_PROVIDER, !state);
				return state;
			}

			protected void onPostExecute(Boolean result) {
			}
		}.execute();

	}

	protected void requestBluetoothStateChange(final Context context) {
		blueAdapter = BluetoothAdapter.getDefaultAdapter();
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				if (blueAdapter.isEnabled()) {
					blueAdapter.disable();
				} else {
					blueAdapter.enable();
				}
				return null;
			}
		}.execute();
	}

	public static boolean getLocationState(Context context) {
		return Settings.Secure.isLocationProviderEnabled(context.getContentResolver(),
				LocationManager.GPS_PROVIDER);
	}

	/**
	 * Toggles the wifi state
	 */
	protected void requestStateChange(Context context) {
		final WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			Log.d("", "No wifiManager.");
			return;
		}

		// The target state is fixed before the task starts, so the background thread only writes
		// it.
		final boolean desiredState = !wifiManager.isWifiEnabled();
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {

				wifiManager.setWifiEnabled(desiredState);
				return null;
			}
		}.execute();
	}

	public static void toggle(Context context, int idx) {
		Intent intent = new Intent();
		// Sends a broadcast in the same "custom:idx" alternative-category form as this provider's
		// buttons to the platform settings widget provider; a cancelled PendingIntent is only
		// logged.
		intent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		Uri data = Uri.parse("custom:" + idx);
		intent.setData(data);
		try {
			PendingIntent.getBroadcast(context, 0, intent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	protected void requestRingerModeChange(final Context context) {
		new AsyncTask<Void, Void, Boolean>() {

			protected Boolean doInBackground(Void... params) {
				int mode = ControlUtil.getRingtoneMode(context);
				// This relies on the platform ordering SILENT=0, VIBRATE=1, NORMAL=2: NORMAL (2)
				// becomes 3, which exceeds NORMAL and wraps to SILENT; SILENT becomes VIBRATE, and
				// VIBRATE becomes NORMAL.
				if (++mode > AudioManager.RINGER_MODE_NORMAL) {
					mode = AudioManager.RINGER_MODE_SILENT;
				}
				ControlUtil.setRingtoneMode(context, mode);
				return true;
			}

			protected void onPostExecute(Boolean result) {
				// The redraw reads the ringer mode again, not the value just written, so the icon
				// shows what the system actually kept.
				updateWidget(context, -1, -1);
			}
		}.execute();
	}

	protected void requestRotationChange(final Context context) {
		new AsyncTask<Void, Void, Boolean>() {

			protected Boolean doInBackground(Void... params) {
				ControlUtil.toggleAutoRotateMode(context);
				return true;
			}

			protected void onPostExecute(Boolean result) {
				updateWidget(context, -1, -1);
			}
		}.execute();
	}

	/************** Code for updating on settings changes *************/
	private static SettingsObserver sSettingsObserver;

	/**
	 * Watches only the auto-rotate setting, which sends no broadcast here; the other toggles are
	 * redrawn from the broadcasts in onReceive. It keeps the Context it was created with for all
	 * later calls.
	 */
	private static class SettingsObserver extends ContentObserver {
		private Context mContext;

		SettingsObserver(Handler handler, Context context) {
			super(handler);
			mContext = context;
		}

		void startObserving() {
			final ContentResolver resolver = mContext.getContentResolver();

			// With notifyForDescendants set to false, only changes to this exact setting URI are
			// delivered.
			resolver.registerContentObserver(Settings.System
					.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
		}

		void stopObserving() {
			final ContentResolver resolver = mContext.getContentResolver();
			resolver.unregisterContentObserver(this);
		}

		@Override
		public void onChange(boolean selfChange) {
			// selfChange is ignored, and every change triggers a full redraw with live state.
			updateWidget(mContext, -1, -1);
		}
	}

	private static void setImageViewResource(RemoteViews views, int viewId,
			int resId) {
		views.setImageViewResource(viewId, resId);
	}

	public static void updateWidget(Context context, RemoteViews views) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName currentWidget = new ComponentName(context,
				ControlWidget2Provider.class);
		// Every placed instance of this provider receives the same views object.
		appWidgetManager.updateAppWidget(currentWidget, views);
	}

}
