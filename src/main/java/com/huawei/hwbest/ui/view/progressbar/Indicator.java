package com.huawei.hwbest.ui.view.progressbar;

/**
 * The engine's indicators are the app's loading animations (cn Indicator).
 */
public abstract class Indicator extends cn.veltanix.netmaster.view.progressbar.Indicator {
}
