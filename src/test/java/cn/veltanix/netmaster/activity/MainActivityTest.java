/*
 * Exercises MainActivity's tab pager and back key through synthetic input. Each test builds a
 * fresh activity after AppTest.start(). swipeLeft feeds a hand-built touch sequence to the
 * ViewPager. back() calls onKeyDown directly so its return value can be checked. The second test
 * sets GlobalApp's testing flag first, and that flag must stop both the page change and leaving.
 */
package cn.veltanix.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen: four tabs by tap and swipe, back twice to leave, both blocked while a test runs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppTest.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = main.findViewById(R.id.view_pager);
    }

    /** A finger drawn from right to left across the pager. */
    private void swipeLeft() {
        // All events share one down time. Eight ACTION_MOVE steps 10 ms apart move x from 0.9 to
        // 0.1 of the width, a drag of 80% of the width in 90 ms. The main looper is then idled so
        // the page settles before getCurrentItem is read.
        long down = SystemClock.uptimeMillis();
        int width = pager.getWidth();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        for (int step = 1; step <= 8; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    width * (0.9f - step * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private boolean back() {
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsSwitchByTapAndSwipeAndBackTwiceLeaves() {
        swipeLeft();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.tab4).performClick();
        assertEquals(3, pager.getCurrentItem());

        // The first back only shows the press-again toast and returns true without finishing; the
        // second back finishes the activity.
        assertTrue(back());
        assertEquals(main.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void whileATestRunsSwipeAndBackAreBlocked() {
        // Set on the shared GlobalApp instance before any input, so both the pager and onKeyDown
        // see a running test.
        GlobalApp.getInstance().setTesting(true);
        swipeLeft();
        assertEquals(0, pager.getCurrentItem());
        back();
        back();
        // With a test running, the back presses show the speed_testing toast instead of the
        // press-again warning.
        assertEquals(main.getString(R.string.speed_testing), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
