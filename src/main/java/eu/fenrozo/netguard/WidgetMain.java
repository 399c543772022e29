/*
 * Draws every main home-screen widget of the app as a shield icon that broadcasts an on or off
 * toggle when tapped. The private update reads the "enabled" flag from the default shared
 * preferences, chooses the opposite action and a matching icon, and applies both to each widget id
 * it is given. onUpdate passes in the ids the system supplies. updateWidgets looks up all ids for
 * this provider so the icon can follow the flag after it changes.
 */
package eu.fenrozo.netguard;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.huawei.hwbest.R;

public class WidgetMain extends AppWidgetProvider {
    private static final String TAG = "NetGuard.Widget";

    private static void update(int[] appWidgetIds, AppWidgetManager appWidgetManager, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = prefs.getBoolean("enabled", false);
        // A tap always requests the opposite of the stored state: enabled true sends OFF, and
        // false or unset sends ON.
        String action = (enabled ? "eu.fenrozo.netguard.OFF" : "eu.fenrozo.netguard.ON");
        try {
            Intent onIntent = new Intent(action);
            onIntent.setPackage(context.getPackageName());
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per action, and
            // FLAG_IMMUTABLE prevents the receiver from changing it.
            PendingIntent onPendingIntent = PendingIntent.getBroadcast(context, 0, onIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            int n = appWidgetIds.length;
            for (int i = 0; i < n; i++) {
                int appWidgetId = appWidgetIds[i];
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetmain);
                views.setOnClickPendingIntent(R.id.ivEnabled, onPendingIntent);
                // The coloured icon marks the enabled state and the white one the disabled state.
                // The views are rebuilt on each call, so the icon is only correct after this runs
                // following a change of the flag.
                views.setImageViewResource(R.id.ivEnabled,
                        enabled ? R.drawable.ic_security_color_24dp : R.drawable.ic_security_white_24dp_60);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        } catch (Throwable ex) {
            // Errors are logged and swallowed, so a failure partway through leaves the remaining
            // widgets with their old views.
            Log.e(TAG, ex.toString());
        }
    }
    public static void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                new ComponentName(context, WidgetMain.class));
        // An empty id array, when no widget is placed, makes update a no-op.
        update(appWidgetIds, appWidgetManager, context);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(appWidgetIds, appWidgetManager, context);
    }
}
