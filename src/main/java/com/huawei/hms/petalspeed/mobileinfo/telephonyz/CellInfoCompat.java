package com.huawei.hms.petalspeed.mobileinfo.telephonyz;

import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;

/**
 * Signal levels (0 none to 4 great) as the platform grades them.
 */
public class CellInfoCompat {
    public static int getCellSignalLevel(CellSignalStrength cellSignalStrength) {
        return cellSignalStrength.getLevel();
    }

    public static int getSignalStrengthLevel(SignalStrength signalStrength) {
        return signalStrength.getLevel();
    }
}
