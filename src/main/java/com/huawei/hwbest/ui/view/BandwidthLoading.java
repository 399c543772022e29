/*
 * Animated bandwidth indicator: a horizontal line with a row of dot bitmaps that scroll left in
 * download mode and right otherwise. A background thread posts an invalidate every 40 ms, and each
 * onDraw moves every dot by speed pixels, so speed is measured in pixels per redraw. The dots sit
 * in a linked list ordered from the leading dot. When that dot leaves the view it is recycled
 * behind the last one, which keeps the row continuous. setupData rebuilds the row for the current
 * width and direction, and start and stop control the redraw thread through the volatile isRunning
 * flag.
 */
package com.huawei.hwbest.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.hwbest.R;

import java.util.LinkedList;

public class BandwidthLoading extends View implements Runnable {
    /**
     * Redraw interval; 40 ms is about 25 frames per second.
     */
    private static final int SLEEP_MILL = 40;
    private static final double SPEED_MIN = 1e-3;
    private static final int SPEED_DEFAULT_MIN = 2;
    private static final float SPEED_TIMES = 2;
    private Bitmap bitmap = null;
    private Bitmap reverseBitmap = null;
    /**
     * Ordered with the leading dot first: the rightmost while uploading, the leftmost while
     * downloading.
     */
    private LinkedList<Bullet> bulletLinkedList = null;
    private Thread thread = null;
    /**
     * Volatile because start and stop write it on the UI thread while the redraw thread reads it
     * in its loop.
     */
    private volatile boolean isRunning;
    private int mWidth;
    private Paint paint;
    private boolean isDownload;
    /**
     * Dot movement in pixels per redraw, set by setSpeed as a base-2 logarithm.
     */
    private float speed;
    private static final int MAX_SPEED = 30;
    private static final int NUM_LOG = 2;
    private static final int NUM_SIX = 6;

    public BandwidthLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BandwidthLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dot_bandloading);
        reverseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dot_bandloading_reverse);
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(NUM_SIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Download mode moves dots left and recycles the head once it is fully past the left edge.
        // Upload mode moves them right and recycles the head once its left edge passes the width.
        // At most one dot is recycled per frame.
        if (isDownload) {
            // The line sits at half the bitmap height so it runs through the dots, which are drawn
            // from y 0.
            canvas.drawLine(0, reverseBitmap.getHeight() / 2f, mWidth, reverseBitmap.getHeight() / 2f, paint);
            for (Bullet bullet : this.bulletLinkedList) {
                bullet.offsetX -= speed;
            }
            if (this.bulletLinkedList.getFirst().offsetX < -this.bulletLinkedList.getFirst().width) {
                moveHeadToTail();
            }
            if (bulletLinkedList != null && !bulletLinkedList.isEmpty()) {
                for (Bullet bullet : this.bulletLinkedList) {
                    canvas.drawBitmap(reverseBitmap, bullet.offsetX, 0, null);
                }
            }
        } else {
            canvas.drawLine(0, bitmap.getHeight() / 2f, mWidth, bitmap.getHeight() / 2f, paint);
            for (Bullet bullet : this.bulletLinkedList) {
                bullet.offsetX += speed;
            }
            if (this.bulletLinkedList.getFirst().offsetX > mWidth) {
                moveHeadToTail();
            }
            if (bulletLinkedList != null && !bulletLinkedList.isEmpty()) {
                for (Bullet bullet : this.bulletLinkedList) {
                    canvas.drawBitmap(bitmap, bullet.offsetX, 0, null);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure pass rebuilds the dots and starts the redraw thread if it is not running.
        mWidth = getMeasuredWidth();
        setupData();
        start();
    }

    @Override
    public void run() {
        // Only schedules redraws; positions change in onDraw on the UI thread.
        while (this.isRunning) {
            SystemClock.sleep(SLEEP_MILL);
            postInvalidate();
        }
    }

    /** 控制从左右移动或右左
     * @param isDownload true：右左， false左右
     */
    public void setIsDownload(boolean isDownload) {
        // The row is rebuilt because the starting offsets and the list order depend on direction.
        this.isDownload = isDownload;
        setupData();
    }

    /**设置带宽
     * @param speed 单位：M
     */
    public void setSpeed(float speed) {
        // Example: 8 gives log2(8) = 3 pixels per redraw. Anything below about 1.001, including
        // zero or negative input, is replaced by 2 and so moves 1 pixel, and the result is capped
        // at 30.
        float k = speed;
        if (speed - 1 < SPEED_MIN) {
            k = SPEED_DEFAULT_MIN;
        }
        this.speed = (float) (Math.log(k) / Math.log(NUM_LOG));
        this.speed = this.speed > MAX_SPEED ? MAX_SPEED : this.speed;
    }

    /**
     * 启动进度条线程
     */
    public void start() {
        // If the thread is still alive, only isRunning is set again, so repeated measure passes do
        // not start a second thread.
        if (thread == null) {
            thread = new Thread(this);
        }
        isRunning = true;
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    // The next measure pass after the view is attached again starts the thread again.
    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * 停止进度条线程
     */
    public void stop() {
        // The loop exits at its next check, up to one 40 ms sleep later. Clearing thread lets
        // start create a fresh one, since a finished Thread cannot be started again.
        isRunning = false;
        thread = null;
    }

    /**
     * One dot: offsetX is its left edge in pixels, and width is its bitmap width, used for spacing
     * and recycling.
     */
    static class Bullet {
        private float offsetX;
        private final float width;

        Bullet(float offsetX, float width) {
            this.offsetX = offsetX;
            this.width = width;
        }
    }

    /**
     * Recycling the head keeps the spacing: in download mode it goes one width right of the last
     * dot, otherwise one width left of it.
     */
    private void moveHeadToTail() {
        if (bulletLinkedList == null) {
            return;
        }
        float lastX = bulletLinkedList.getLast().offsetX;
        Bullet temp = bulletLinkedList.getFirst();
        if (isDownload) {
            temp.offsetX = lastX + temp.width;
        } else {
            temp.offsetX = lastX - temp.width;
        }
        this.bulletLinkedList.addLast(temp);
        this.bulletLinkedList.removeFirst();
    }

    /**
     * Example: a width of 1000 and a 48-pixel bitmap give 1000/48+1 = 21 dots, enough to cover the
     * width. Download dots start at x 1000, 1048 and onward, off the right edge. Upload dots start
     * at 0, -48 and onward, so only the first begins inside the view and the rest enter from the
     * left.
     */
    private void setupData() {
        if (bulletLinkedList == null) {
            bulletLinkedList = new LinkedList<>();
        }
        if (!bulletLinkedList.isEmpty()) {
            bulletLinkedList.clear();
        }
        if (isDownload) {
            int bitmapWidth = reverseBitmap.getWidth();
            int n = mWidth / bitmapWidth + 1;
            for (int i = 0; i < n; i++) {
                Bullet bullet = new Bullet(mWidth + bitmapWidth * i, bitmapWidth);
                bulletLinkedList.add(bullet);
            }
        } else {
            int bitmapWidth = bitmap.getWidth();
            int n = mWidth / bitmapWidth + 1;
            for (int i = 0; i < n; i++) {
                Bullet bullet = new Bullet(-bitmapWidth * i, bitmapWidth);
                bulletLinkedList.add(bullet);
            }
        }
    }
}
