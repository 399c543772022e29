/*
 * Builds a custom dialog from the dialog_standard layout with an optional title, icon, message or
 * text input, and up to two buttons. Callers store content through the constructors and chained
 * setters, then call createDialog, which pushes the stored values into the views in one pass.
 * Values stored after that pass are not applied, except the message text, which setMessage also
 * writes straight away. The dialog type picks whether the message or the input field is shown, and
 * a button whose listener was never given is hidden.
 */
package com.huawei.hwbest.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hwbest.R;
import com.huawei.hwbest.d.a.NoMenuActionModeCallback;
import com.huawei.hwbest.entity.enumeration.SpeedProDialogType;

public class SpeedProDialog extends Dialog implements DialogInterface {
    /**
     * 控件集合
     */
    private TextView titleView = null;
    private TextView messageView = null;
    private ImageView iconView = null;
    private Button confirmButton = null;
    private Button cancelButton = null;
    private EditText intputContent;
    /**
     * 参数集合
     */
    private String mTitle = null;
    private String mMsg = null;
    private int mResid = 0;
    private String mConfirmName = null;
    private String mCancelName = null;
    private OnClickListener onCancelListener = null;
    private OnClickListener onConfirmListener = null;
    /**
     * Stays TYPE_NORMAL when the one-argument constructor is used, so that dialog shows the
     * message rather than the input field.
     */
    private SpeedProDialogType dialogType = SpeedProDialogType.TYPE_NORMAL;


    public SpeedProDialog(Context context) {
        super(context, R.style.MyCustomDialog);
        // 初始化界面控件
        initDialogContentView();

    }

    public SpeedProDialog(Context context, String title, String msg, int resid) {
        this(context, title, msg, resid, SpeedProDialogType.TYPE_NORMAL);

    }

    /**
     * Views are looked up before the fields are set, so setMessage and setOnTextChangedListener
     * work right after construction; title, message, icon and type still wait for createDialog.
     */
    public SpeedProDialog(Context context, String title, String msg, int resid, SpeedProDialogType type) {
        super(context, R.style.MyCustomDialog);
        // 初始化界面控件
        initDialogContentView();
        this.mTitle = title;
        this.mMsg = msg;
        this.mResid = resid;
        this.dialogType = type;

    }

    private void initDialogContentView() {
        setContentView(R.layout.dialog_standard);
        Window window = this.getWindow();
        // Makes the window background transparent so only the layout's own background gives the
        // dialog its visible shape.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        titleView = findViewById(R.id.title_tv);
        messageView = findViewById(R.id.msg_tv);
        confirmButton = findViewById(R.id.confirm_tv);
        cancelButton = findViewById(R.id.cancel_tv);
        iconView = findViewById(R.id.icon_iv);
        intputContent = findViewById(R.id.data_tv);
        intputContent.setCustomSelectionActionModeCallback(new NoMenuActionModeCallback());

    }

    private void setCancelButton() {

        // Without a cancel listener the cancel button is removed and the confirm button switches
        // to another background drawable, since it is then the only button; the click handler
        // passes BUTTON_NEGATIVE so one DialogInterface listener can serve both buttons.
        if (onCancelListener == null) {
            cancelButton.setVisibility(View.GONE);
            confirmButton.setBackgroundResource(R.drawable.button_rightandleft_circle_shape);
        } else {
            cancelButton.setText(mCancelName);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelListener.onClick(SpeedProDialog.this, BUTTON_NEGATIVE);
                }
            });
        }

    }

    private void setConfirmButton() {
        // A null listener hides the confirm button; otherwise clicks report BUTTON_POSITIVE.
        // Neither click handler dismisses the dialog, so the listener must do that if wanted.
        if (onConfirmListener == null) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setText(mConfirmName);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmListener.onClick(SpeedProDialog.this, BUTTON_POSITIVE);
                }
            });
        }

    }

    private void setIconView() {
        // A resource id of 0 means no icon, which is the value left when setIcon is never called
        // and the one-argument constructor is used.
        if (mResid == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(mResid);
        }

    }

    /**
     * Normal and info dialogs show the message; all other types show the input field instead.
     */
    private void setMessageView() {
        boolean isShowText = true;
        // Only TYPE_NORMAL and TYPE_INFO keep the message; any other enum value gets false and so
        // shows the input field instead.
        switch (dialogType) {
            case TYPE_NORMAL:
                isShowText = true;
                break;
            case TYPE_INFO:
                isShowText = true;
                break;
            default:
                isShowText = false;
                break;
        }
        // The same flag goes to both arguments because showView maps the second one in reverse:
        // true shows the message and hides the input, false does the opposite, so exactly one of
        // the two is visible.
        showView(isShowText, isShowText);
    }

    private void setTitleView() {
        if (TextUtils.isEmpty(mTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(mTitle);
        }

    }

    private void showView(boolean msg, boolean input) {
        messageView.setVisibility(msg ? View.VISIBLE : View.GONE);
        messageView.setText(mMsg);
        intputContent.setVisibility(input ? View.GONE : View.VISIBLE);
    }

    /**
     * Must run after the setters and before show. It only changes text and visibility, so a view
     * hidden on a first call is never made visible again by a later call.
     */
    public SpeedProDialog createDialog() {
        setTitleView();
        setMessageView();
        setIconView();
        setConfirmButton();
        setCancelButton();
        return this;
    }

    public SpeedProDialog setIcon(int resid) {
        mResid = resid;
        return this;
    }

    /**
     * Unlike the other setters it updates the view immediately, and createDialog writes the same
     * text again from mMsg.
     */
    public SpeedProDialog setMessage(String msg) {
        mMsg = msg;
        messageView.setText(mMsg);
        return this;
    }

    /**
     * Only stores the name and listener for createDialog; a null listener makes createDialog hide
     * the cancel button.
     */
    public SpeedProDialog setOnCancleButton(String cancelName,
                                            OnClickListener onCancleClickListener) {
        mCancelName = cancelName;
        onCancelListener = onCancleClickListener;
        return this;
    }

    public SpeedProDialog setOnConfirmButton(String confirmName,
                                             OnClickListener onConfirmClickListener) {
        mConfirmName = confirmName;
        onConfirmListener = onConfirmClickListener;
        return this;
    }

    /**
     * Adds to the field's watchers rather than replacing them, so calling it twice makes both
     * watchers fire.
     */
    public void setOnTextChangedListener(TextWatcher watcher) {
        intputContent.addTextChangedListener(watcher);
    }

    /**
     * Overloads Dialog.setTitle with a String parameter; a null or empty title makes createDialog
     * hide the title view.
     */
    public SpeedProDialog setTitle(String title) {
        mTitle = title;
        return this;
    }




}
