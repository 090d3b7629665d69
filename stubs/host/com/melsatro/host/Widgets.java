// Stand-in for the home screen's widget host under Robolectric. Robolectric's
// ShadowAppWidgetManager keeps each widget's view and applies what is pushed to a widget id, but
// a push for a whole provider (updateAppWidget(ComponentName, RemoteViews), as StandardWidget
// sends it) goes on to the system's widget service, which is absent, and is lost. Here it is
// applied to every widget of that provider, as the system does.
package com.melsatro.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class Widgets extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
