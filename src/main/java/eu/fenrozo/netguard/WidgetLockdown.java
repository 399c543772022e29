/*
 * Draws every lockdown home-screen widget of the app as one tappable image whose tap broadcasts a
 * lockdown toggle. The private update reads the "lockdown" flag from the default shared
 * preferences, picks the opposite action, and gives each widget id it receives the same click
 * target. onUpdate passes in the ids the system supplies. updateWidgets looks up all ids for this
 * provider, so other code can redraw the widgets after the flag changes.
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

public class WidgetLockdown extends AppWidgetProvider {
    private static final String TAG = "NetGuard.WidgetLock";

    private static void update(int[] appWidgetIds, AppWidgetManager appWidgetManager, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = prefs.getBoolean("lockdown", false);
        // The action is the inverse of the stored state: when lockdown is true a tap sends
        // LOCKDOWN_OFF, and when it is false or unset a tap sends LOCKDOWN_ON.
        String action = (enabled ? "eu.fenrozo.netguard.LOCKDOWN_OFF" : "eu.fenrozo.netguard.LOCKDOWN_ON");
        try {
            Intent onIntent = new Intent(action);
            // Limiting the broadcast to this package means only receivers inside the app get the
            // tap.
            onIntent.setPackage(context.getPackageName());
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per action string,
            // and FLAG_IMMUTABLE stops the receiving side from altering it.
            PendingIntent onPendingIntent = PendingIntent.getBroadcast(context, 0, onIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            int n = appWidgetIds.length;
            for (int i = 0; i < n; i++) {
                int appWidgetId = appWidgetIds[i];
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlockdown);
                views.setOnClickPendingIntent(R.id.ivEnabled, onPendingIntent);
                // The icon is the same drawable in either state, so only the click action reflects
                // the lockdown flag.
                views.setImageViewResource(R.id.ivEnabled, R.drawable.ic_exp_arrow);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        } catch (Throwable ex) {
            // A failure is only logged, so widgets the loop has not yet reached keep their
            // previous views.
            Log.e(TAG, ex.toString());
        }
    }
    public static void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                new ComponentName(context, WidgetLockdown.class));
        // With no widgets placed the id array is empty and update draws nothing.
        update(appWidgetIds, appWidgetManager, context);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(appWidgetIds, appWidgetManager, context);
    }
}
