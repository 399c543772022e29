/*
 * Shows toasts from anywhere, using the GlobalApp instance as context so callers need no Context
 * of their own. The overloads differ only in text source (string or resource id) and duration.
 */
package cn.veltanix.netmaster.ui;

import android.widget.Toast;

import cn.veltanix.netmaster.activity.GlobalApp;

public class MyToast {
    public static void showLong(String str) {
        Toast.makeText(GlobalApp.getInstance(), str, Toast.LENGTH_LONG).show();
    }

    public static void showLong(int strId) {
        Toast.makeText(GlobalApp.getInstance(), strId, Toast.LENGTH_LONG).show();
    }

    public static void showShort(int strId) {
        Toast.makeText(GlobalApp.getInstance(), strId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(String str) {
        Toast.makeText(GlobalApp.getInstance(), str, Toast.LENGTH_SHORT).show();
    }
}
