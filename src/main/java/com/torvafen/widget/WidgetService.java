/*
 * Ties a clock provider's redraws to this service's lifetime. The receiver is registered in
 * onCreate and unregistered in onDestroy, so the redraws last exactly as long as the service does.
 */
package com.torvafen.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps the clock widget going: TIME_TICK reaches only receivers registered at run time, so while
 * this service runs the clock is redrawn each minute and when the time or time zone is set.
 */
public class WidgetService extends Service {
	/**
	 * One instance is kept for both calls, because unregisterReceiver needs the same object that
	 * was registered.
	 */
	private final BroadcastReceiver mTimeReceiver = new DateTimeWidgetProvider();

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(mTimeReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mTimeReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
