/*
 * Shows the current hour, minute, AM/PM marker, short date and weekday in a widget, rebuilding the
 * whole view from the clock on every update. onUpdate redraws the given ids, while onReceive
 * redraws all instances of this provider for any broadcast it gets. Enabling the first instance
 * starts WidgetService.
 */
package com.torvafen.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.torvafen.widget.utils.DateUtil;
import com.evdavan.hexagonwidgets.R;

public class DateTimeWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateDateWidget(appWidgetManager, context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		context.startService(new Intent(context, WidgetService.class));
	}

	/**
	 * Any broadcast ends in a redraw of every instance here, including an update broadcast that
	 * super has already passed to onUpdate.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		updateDateWidget(context);
	}

	public static void updateDateWidget(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, DateTimeWidgetProvider.class);

		manager.updateAppWidget(componentName, getRemoteViews(context, System.currentTimeMillis()));
	}

	/**
	 * Redraws only the given ids, whereas the overload above targets every instance by component
	 * name.
	 */
	public static void updateDateWidget(AppWidgetManager manager, Context context, int[] id) {
		manager.updateAppWidget(id, getRemoteViews(context, System.currentTimeMillis()));
	}

	/**
	 * timeMillis only feeds the weekday; the hour, minute and date strings are read by DateUtil
	 * itself.
	 */
	private static RemoteViews getRemoteViews(Context context, long timeMillis) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.datetime_widget);
		// One clock reading for hour, minute and AM/PM, so the marker always matches the hour
		String[] hour_minute_ampm = DateUtil.getHourMinuteAMPM(context);
		views.setTextViewText(R.id.hour, hour_minute_ampm[0]);
		views.setTextViewText(R.id.minute, hour_minute_ampm[1]);
		views.setTextViewText(R.id.ampm, hour_minute_ampm[2]);

		views.setTextViewText(R.id.date, DateUtil.getDateShort(context) + "\n"
				+ DateUtil.getDayOfWeekString(timeMillis));

		return views;
	}
}
