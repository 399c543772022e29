/*
 * Identifies the device's vendor ROM and its version from system properties read through
 * DeviceUtil. getRomType probes groups of properties in a fixed order and returns the first
 * matching type constant, or an empty string when none match. getRomVersion calls it and then
 * reads the version source that belongs to that type, falling back to Build.DISPLAY. Every call
 * reads the properties again; nothing is cached.
 */
package com.huawei.hms.petalspeed.speedtest.common.utils;

import android.os.Build;
import android.text.TextUtils;

public class RomUtils {
    public static final String COLOR_OS = "Color OS";
    public static final String EMUI = "EMUI";
    public static final String EMUI_API_LEVEL_PROP = "ro.build.hw_emui_api_level";
    public static final String EMUI_SYSTEM_VERSION_PROP = "ro.confg.hw_systemversion";
    public static final String EMUI_VERSION_PROP = "ro.build.version.emui";
    public static final String FLYME = "Flyme";
    public static final String FLYME_ICON_PROP = "persist.sys.use.flyme.icon";
    public static final String FLYME_PUBLISHED_PROP = "ro.flyme.published";
    public static final String FLYME_SETUP_WIZARD_PROP = "ro.meizu.setupwizard.flyme";
    public static final String HIDDEN_VERSION_PROP = "ro.build.hidden_ver";
    public static final String MIUI = "MIUI";
    public static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";
    public static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
    public static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    public static final String ONE_UI = "One UI";
    public static final String ORIGIN_OS = "Origin OS";
    public static final String ORIGIN_OS_PREFIX = "OriginOS ";
    public static final String OPPO_ROM_VERSION_PROP = "ro.build.version.opporom";
    public static final String PDA_PROP = "ro.build.PDA";
    public static final String TAG = "RomUtils";
    public static final String VIVO_DISPLAY_ID_PROP = "ro.vivo.os.build.display.id";
    public static final String VIVO_OS_VERSION_PROP = "ro.vivo.os.version";

    public static String getMiuiVersionName() {
        return DeviceUtil.getSystemProperties(MIUI_VERSION_NAME_PROP);
    }

    public static String getFlymePublished() {
        return DeviceUtil.getSystemProperties(FLYME_PUBLISHED_PROP);
    }

    public static String getOppoRomVersion() {
        return DeviceUtil.getSystemProperties(OPPO_ROM_VERSION_PROP);
    }

    public static String getHiddenVersion() {
        return DeviceUtil.getSystemProperties(HIDDEN_VERSION_PROP);
    }

    /**
     * Reads the display id and asks StringUtil.replace to swap the prefix constant for an empty
     * string, so the label can be dropped from the version text.
     */
    public static String getOriginOsVersion() {
        return StringUtil.replace(DeviceUtil.getSystemProperties(VIVO_DISPLAY_ID_PROP), ORIGIN_OS_PREFIX, "");
    }

    /**
     * Order matters: a device that exposes properties from two groups is reported as the first
     * group checked, so reordering these blocks can change the result. Within a group, any one
     * non-empty property is enough.
     */
    public static String getRomType() {
        if (!TextUtils.isEmpty(DeviceUtil.getSystemProperties(MIUI_VERSION_CODE_PROP)) || !TextUtils.isEmpty(DeviceUtil.getSystemProperties(MIUI_VERSION_NAME_PROP)) || !TextUtils.isEmpty(DeviceUtil.getSystemProperties(MIUI_STORAGE_PROP))) {
            return MIUI;
        }
        if (!TextUtils.isEmpty(DeviceUtil.getSystemProperties(EMUI_API_LEVEL_PROP)) || !TextUtils.isEmpty(DeviceUtil.getSystemProperties(EMUI_VERSION_PROP)) || !TextUtils.isEmpty(DeviceUtil.getSystemProperties(EMUI_SYSTEM_VERSION_PROP))) {
            return EMUI;
        }
        if (!TextUtils.isEmpty(DeviceUtil.getSystemProperties(FLYME_SETUP_WIZARD_PROP)) || !TextUtils.isEmpty(DeviceUtil.getSystemProperties(FLYME_PUBLISHED_PROP)) || !TextUtils.isEmpty(DeviceUtil.getSystemProperties(FLYME_ICON_PROP))) {
            return FLYME;
        }
        if (!TextUtils.isEmpty(DeviceUtil.getSystemProperties(OPPO_ROM_VERSION_PROP))) {
            return COLOR_OS;
        }
        if (!TextUtils.isEmpty(DeviceUtil.getSystemProperties(VIVO_OS_VERSION_PROP))) {
            return ORIGIN_OS;
        }
        // Last probe: either the PDA or the hidden-version property marks One UI, and with neither
        // set the result is the empty string, never null.
        return (TextUtils.isEmpty(DeviceUtil.getSystemProperties(PDA_PROP)) && TextUtils.isEmpty(DeviceUtil.getSystemProperties(HIDDEN_VERSION_PROP))) ? "" : ONE_UI;
    }

    public static String getRomVersion() {
        // getRomType never returns null, so switching on the string cannot fail, and the empty
        // string falls to the default case.
        String romType = getRomType();
        switch (romType) {
            case ONE_UI:
                return getHiddenVersion();
            case COLOR_OS:
                return getOppoRomVersion();
            case EMUI:
                // The EMUI version comes from DeviceUtil.getEmuiVersion rather than from the EMUI
                // property constants declared above.
                return DeviceUtil.getEmuiVersion();
            case MIUI:
                return getMiuiVersionName();
            case FLYME:
                return getFlymePublished();
            case ORIGIN_OS:
                return getOriginOsVersion();
            default:
                // Unrecognised ROMs report the platform's build display string instead.
                return Build.DISPLAY;
        }
    }
}
