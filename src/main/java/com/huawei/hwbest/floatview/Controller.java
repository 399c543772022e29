/*
 * A singleton shows a draggable floating button over other apps during a game test, plus a bottom
 * bar with save and cancel zones. showWindow measures the screen once, computes the zones and adds
 * both views as overlay windows. Tapping the button starts or stops the VPN through NetworkServer,
 * and a main-looper handler redraws an mm:ss timer once a second. Dragging the button below
 * bottomLine shows the bar, tracks which zone the finger is over and vibrates once per entry.
 * Releasing over a zone opens a confirm dialog that stops the VPN, returns to the game activity
 * and stops GameService. dismissWindow removes both views so showWindow can build them again.
 */
package com.huawei.hwbest.floatview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hwbest.R;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.application.SpeedProApp;
import com.huawei.hwbest.manager.TestManager;
import com.huawei.hwbest.service.GameService;
import com.huawei.hwbest.setting.NetworkServer;
import com.huawei.hwbest.ui.view.SpeedProDialog;

import java.text.DecimalFormat;

/**
 * 游戏测试悬浮窗控制器
 */
public class Controller {
    private static final AppLogger LOG = new AppLogger("Controller");

    private static final int NUM48 = 48;

    /**
     * Message code used both to post timer ticks and to cancel them.
     */
    private static final int CODE_2020 = 2020;

    private static final int DELAY_1000 = 1000;

    private static final int NUM_2 = 2;

    /**
     * Computed in a static initializer through dip2px, which reads SpeedProApp.getContext(), so
     * that context must exist before this class loads.
     */
    private static final int BOTTOM_SIDE = dip2px(80.0f);

    private static final int BOTTOM_HEIGHT = dip2px(80.0f);

    private static final int NUM_80 = 80;

    private static final int NUM_60 = 60;

    private static final int NUM_99 = 99;

    private static final float TWO = 2.0f;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization ensures there is only one.
     */
    private static class SingletonInstance {
        private static final Controller INSTANCE = new Controller();
    }

    public static Controller getInstance() {
        return SingletonInstance.INSTANCE;
    }

    private View button;

    private LayoutParams btnParam;

    private View bottom;

    private LayoutParams botParam;

    private WindowManager mWindowManager;

    private int realWidth;

    private int realHeight;

    /**
     * Stays 0 when the platform has no status_bar_height resource; it is also the left edge of the
     * save zone.
     */
    private int statusBarHeight = 0;

    /**
     * Y threshold on the short side of the screen; a drag whose button top reaches it reveals the
     * bottom bar.
     */
    private int bottomLine;

    private RectF rectSave;

    private RectF rectCancel;

    private View rlTime;

    private TextView tvTime;

    private ImageView ivStart;

    private ImageView ivRed;

    private View rlStart;

    private View llSave;

    private View llCancel;

    private int seconds;

    /**
     * Limits haptic feedback to one pulse each time the finger enters a zone; it is reset on
     * touch-down and when leaving the bottom area.
     */
    private boolean isFeedback;

    /**
     * 0 means idle and 1 means recording; the start button toggles it.
     */
    private int status;

    /**
     * Result of checkType during a drag: 0 is no zone, 1 is save, 2 is cancel; read on finger-up.
     */
    private int moveStatus;

    private final TimerHandler timerHandler = new TimerHandler();

    private Controller() {
    }

    /**
     * Builds the view and its params only once, but adds the view on every call. It is reached
     * only from showWindow while button is null.
     */
    private void addBottom(Context context) {
        if (bottom == null) {
            initBottom(context);
            botParam = new LayoutParams();
            botParam.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            botParam.format = PixelFormat.RGBA_8888;
            botParam.gravity = Gravity.BOTTOM;
            botParam.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_NOT_FOCUSABLE;
            botParam.width = LayoutParams.MATCH_PARENT;
            // Same 80dp as BOTTOM_HEIGHT, so the bar covers the strip below bottomLine.
            botParam.height = dip2px(NUM_80);
        }

        mWindowManager.addView(bottom, botParam);
    }

    /**
     * Zones assume landscape: x runs along the long side and y starts at bottomLine. With
     * realHeight 2340 and a status bar of 80, save spans x 80 to 1250 and cancel spans 1170 to
     * 2340. The overlap from 1170 to 1250 counts as save, because checkType tests save first.
     */
    private void caculatePosition() {
        rectSave = new RectF();
        rectSave.left = statusBarHeight;
        rectSave.top = bottomLine;
        rectSave.right = rectSave.left + realHeight / TWO;
        rectSave.bottom = rectSave.top + BOTTOM_SIDE;

        rectCancel = new RectF();
        rectCancel.left = realHeight / TWO;
        rectCancel.top = rectSave.top;
        rectCancel.right = realHeight;
        rectCancel.bottom = rectSave.bottom;
    }

    /**
     * Takes raw screen coordinates; the save zone wins where the zones overlap.
     */
    private int checkType(int x, int y) {
        if (rectSave.contains(x, y)) {
            return 1;
        }

        if (rectCancel.contains(x, y)) {
            return 2;
        }

        return 0;
    }

    /**
     * The int cast drops any fraction; for example 80dp at density 2.75 gives 220px.
     */
    public static int dip2px(float value) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                        SpeedProApp.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Pads 0 to 99 to two digits, so 5 becomes "05"; larger values are printed as they are.
     */
    private String format(int time) {
        if (time > NUM_99) {
            return String.valueOf(time);
        }

        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(time);
    }

    /**
     * For example, 125 seconds gives minute 2 and second 5, shown as "02:05".
     */
    private String getTimeString(int seconds) {
        int minute = seconds / NUM_60;
        int second = seconds % NUM_60;
        return format(minute) + ":" + format(second);
    }

    private void initBottom(Context mContext) {
        bottom = LayoutInflater.from(mContext).inflate(R.layout.layout_float_bottom, null, false);
        llSave = bottom.findViewById(R.id.ll_save);
        llCancel = bottom.findViewById(R.id.ll_cancel);
    }

    private void initButton(Context mContext) {
        button = LayoutInflater.from(mContext).inflate(R.layout.layout_float_controller, null, false);
        rlTime = button.findViewById(R.id.rl_time);
        tvTime = button.findViewById(R.id.tv_time);
        ivStart = button.findViewById(R.id.iv_start);
        ivRed = button.findViewById(R.id.iv_red);
        rlStart = button.findViewById(R.id.rl_start);
        // Tap toggles recording. The first tap starts the VPN and the timer; the next stops both.
        rlStart.setOnClickListener((v) -> {
            if (status == 0) {
                NetworkServer.getInstance(mContext).startVpn();
                status = 1;
                ivStart.setVisibility(View.GONE);
                rlTime.setVisibility(View.VISIBLE);
                ivRed.setVisibility(View.VISIBLE);
                tvTime.setTextColor(mContext.getResources().getColor(R.color.white));
                // Ticks at once from the current seconds value, which a stop doesn't reset, so a
                // restart keeps counting.
                timerHandler.sendEmptyMessage(CODE_2020);
            } else {
                // ivStart stays hidden and the time stays visible, so the elapsed time remains on
                // screen after a stop.
                status = 0;
                ivRed.setVisibility(View.GONE);
                tvTime.setTextColor(mContext.getResources().getColor(R.color.black));
                NetworkServer.getInstance(mContext).stopVpn(false);
                timerHandler.removeMessages(CODE_2020);
            }
        });
    }

    /**
     * Needs rlStart from initButton. btnParam is created later in showWindow, but before any touch
     * can reach this listener.
     */
    private void initListener(Context mContext) {
        final int finalTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        rlStart.setOnTouchListener(new OnTouchListener() {
            int startX;

            int startY;

            boolean isPerformClick;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Records where in the view the finger landed, so the drag keeps that point
                    // under the finger.
                    case MotionEvent.ACTION_DOWN:
                        moveStatus = 0;
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        LOG.debug("xx=%s yy=%s", startX, startY);
                        isPerformClick = true;
                        isFeedback = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Movement under the touch slop still counts as a tap; at or beyond it,
                        // the gesture becomes a drag and the click is dropped.
                        if (Math.abs(startX - event.getX()) >= finalTouchSlop
                                || Math.abs(startY - event.getY()) >= finalTouchSlop) {
                            isPerformClick = false;
                            // Gravity is LEFT|TOP, so x and y are the button's top-left corner:
                            // the finger's raw position minus its offset inside the view.
                            btnParam.x = (int) (event.getRawX() - startX);
                            btnParam.y = (int) (event.getRawY() - startY);
                            LOG.debug("xx=%s yy=%s", event.getRawX(), event.getRawY());
                            updateViewLayout();
                            setButton(event);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A drag never reached, so the gesture is passed on as a click to the
                        // start/stop toggle.
                        if (isPerformClick) {
                            rlStart.performClick();
                        }
                        if (moveStatus > 0) {
                            showDialog(mContext, moveStatus);
                        }
                        // Hidden on every release, whether or not a dialog was opened.
                        bottom.setVisibility(View.GONE);
                        // A consumed drag returns true; after a tap, false is returned.
                        return !isPerformClick;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    private void setButton(MotionEvent event) {
        // The check uses the button's top edge, but the zone is picked from the finger's raw
        // position.
        if (btnParam.y >= bottomLine) {
            bottom.setVisibility(View.VISIBLE);
            moveStatus = checkType((int) event.getRawX(), (int) event.getRawY());
            if (moveStatus > 0 && !isFeedback) {
                // Fires only on the first entry into a zone; the flag stops repeats while the
                // finger stays inside.
                rlStart.performHapticFeedback(0, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                isFeedback = true;
            }
            if (moveStatus == 1) {
                llCancel.setPressed(false);
                llSave.setPressed(true);
            } else if (moveStatus == 2) {
                llCancel.setPressed(true);
                llSave.setPressed(false);
            }
        } else {
            // Leaving the bottom area clears the zone, so releasing there opens no dialog.
            isFeedback = false;
            moveStatus = 0;
            bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Type 1 is save and 2 is cancel; only the title and the confirm action depend on it.
     */
    private void showDialog(Context context, int type) {
        Dialog dialog = new SpeedProDialog(context,
                (type == 1 ? context.getResources().getString(R.string.msg_game_save_title)
                        : context.getResources().getString(R.string.msg_game_cancel_title)), "",
                R.drawable.ic_dialog_question)
                .setOnConfirmButton(context.getString(R.string.confirm), (dialogInterface, i) -> {
                    // Passes true only for save, and the same flag goes into the "gp_test" extra
                    // below.
                    NetworkServer.getInstance(context).stopVpn(type == 1);
                    Intent intent = new Intent();
                    // Opens the game screen named by GameUtil and TestManager, clearing activities
                    // above it in a new task.
                    intent.setClassName(GameUtil.getGameBackPkg(), TestManager.getInstance().getGameCls());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("gp_test", type == 1);
                    context.startActivity(intent);
                    // Stops the service after starting the activity, so the return to the game is
                    // requested first.
                    context.stopService(new Intent(context, GameService.class));
                    dialogInterface.dismiss();
                }).setOnCancleButton(context.getString(R.string.dialog_cancle),
                        (dialog1, which) -> dialog1.dismiss()).createDialog();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Given the overlay type so the dialog can appear above other apps like the floating
        // views.
        dialog.getWindow().setType(LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.show();
    }

    private void updateViewLayout() {
        // Skipped before showWindow has created the button and its params, or after dismissWindow.
        if (button != null && btnParam != null) {
            mWindowManager.updateViewLayout(button, btnParam);
        }
    }

    /**
     * Resets the timer state and drops both views so the next showWindow rebuilds them.
     * mWindowManager and the zone rects are kept, so the screen is not measured again.
     */
    public void dismissWindow() {
        seconds = 0;
        status = 0;
        if (mWindowManager != null && button != null) {
            mWindowManager.removeViewImmediate(button);
            button = null;
        }
        if (mWindowManager != null && bottom != null) {
            mWindowManager.removeViewImmediate(bottom);
            bottom = null;
        }

        // timerHandler is final and set at construction, so this guard always passes.
        if (timerHandler != null) {
            timerHandler.removeMessages(CODE_2020);
        }
    }

    public void showWindow(Context mContext) {
        seconds = 0;
        // Runs only once per process; later calls reuse the stored sizes and zones.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            final DisplayMetrics metrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getRealMetrics(metrics);
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;

            // 保证宽为短边、高为长边
            if (realWidth > realHeight) {
                int temp = realWidth;
                realWidth = realHeight;
                realHeight = temp;
            }

            // After the swap realWidth is the short side, so this is realWidth minus 80dp; for
            // example 1080 - 220 = 860 at density 2.75.
            bottomLine = (realWidth > realHeight ? realHeight : realWidth) - BOTTOM_HEIGHT;
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
            }
            caculatePosition();
        }

        // The button, listener and bottom bar are built together, so each show after a dismiss
        // creates fresh views.
        if (button == null) {
            initButton(mContext);
            initListener(mContext);
            addBottom(mContext);
            btnParam = new LayoutParams();
            btnParam.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            btnParam.format = PixelFormat.RGBA_8888;
            btnParam.gravity = Gravity.LEFT | Gravity.TOP;
            btnParam.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_NOT_FOCUSABLE;
            btnParam.width = dip2px(NUM48);
            btnParam.height = dip2px(NUM48);
            mWindowManager.addView(button, btnParam);
        }
    }

    /**
     * Bound to the main looper so handleMessage can update tvTime from here.
     */
    private class TimerHandler extends Handler {
        TimerHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == CODE_2020) {
                // Shows the value and then increments it, so a start from 0 shows "00:00", then
                // "00:01" a second later.
                tvTime.setText(getTimeString(seconds));
                seconds++;
                sendEmptyMessageDelayed(CODE_2020, DELAY_1000);
            }
        }
    }
}
