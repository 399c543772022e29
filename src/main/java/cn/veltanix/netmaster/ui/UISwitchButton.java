package cn.veltanix.netmaster.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The on/off switch of the settings page.
 */
public class UISwitchButton extends SwitchCompat {

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
