package eu.fenrozo.netguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Takes the widgets' taps: stores the asked-for "enabled" or "lockdown" value, starts or stops the
 * capture on ON/OFF, and redraws both widgets so that their next tap asks for the opposite.
 */
public class WidgetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if ("eu.fenrozo.netguard.ON".equals(action)) {
            prefs.edit().putBoolean("enabled", true).apply();
            ServiceSinkhole.start("widget", context);
        } else if ("eu.fenrozo.netguard.OFF".equals(action)) {
            prefs.edit().putBoolean("enabled", false).apply();
            ServiceSinkhole.stop("widget", context, false);
        } else {
            prefs.edit().putBoolean("lockdown", "eu.fenrozo.netguard.LOCKDOWN_ON".equals(action)).apply();
        }
        WidgetMain.updateWidgets(context);
        WidgetLockdown.updateWidgets(context);
    }
}
