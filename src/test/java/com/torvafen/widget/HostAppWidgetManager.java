/*
 * Robolectric shadow for AppWidgetManager. An update addressed to a provider component becomes an
 * update of each widget id that provider has placed, so a provider pushing views by component name
 * redraws every placed widget in the tests.
 */
package com.torvafen.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the part of Android's widget host that Robolectric leaves out: an update sent by
 * provider name goes to every placed widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Delegates to the parent's id-based update. With no placed widget, the id list is empty
        // and nothing is drawn.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
