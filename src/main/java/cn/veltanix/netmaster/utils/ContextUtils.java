package cn.veltanix.netmaster.utils;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Holds the application context for code that has none of its own.
 */
public class ContextUtils {
    private static Context sApplicationContext;

    public static void initApplicationContext(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static AssetManager getApplicationAssets() {
        return sApplicationContext.getAssets();
    }
}
