package cn.veltanix.netmaster.indicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.veltanix.netmaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar of a ViewPager: one tab a page, with the page's title under its icon. While the
 * pager scrolls, the icon and the text colour of the pages involved fade between their normal and
 * selected looks; a tap on a tab shows its page. The pager's adapter gives the looks as a FadingTab.
 */
public class FadeTabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * The looks of each tab, by position: drawable ids of the icons, colour ids of the text.
     */
    public interface FadingTab {
        int getTabNormalIconResId(int position);

        int getTabSelectIconResId(int position);

        int getTabNormalTextColorResId(int position);

        int getTabSelectTextColorResId(int position);
    }

    private static final int[] TAB_IDS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};

    private ViewPager mViewPager;
    private final List<TextView> mTabs = new ArrayList<>();
    private final List<int[]> mTextColors = new ArrayList<>();

    public FadeTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        removeAllViews();
        mTabs.clear();
        mTextColors.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        FadingTab looks = (FadingTab) adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            Drawable normal = ContextCompat.getDrawable(getContext(), looks.getTabNormalIconResId(i)).mutate();
            Drawable select = ContextCompat.getDrawable(getContext(), looks.getTabSelectIconResId(i)).mutate();
            TextView tab = new TextView(getContext());
            tab.setId(i < TAB_IDS.length ? TAB_IDS[i] : generateViewId());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, new LayerDrawable(new Drawable[]{normal, select}), null, null);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mTabs.add(tab);
            mTextColors.add(new int[]{ContextCompat.getColor(getContext(), looks.getTabNormalTextColorResId(i)),
                    ContextCompat.getColor(getContext(), looks.getTabSelectTextColorResId(i))});
        }
        viewPager.addOnPageChangeListener(this);
        fade(viewPager.getCurrentItem(), 0);
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        fade(item, 0);
    }

    /**
     * The tab at position shows 1 - offset of its selected look, the next tab offset of it.
     */
    private void fade(int position, float offset) {
        for (int i = 0; i < mTabs.size(); i++) {
            float selected = i == position ? 1 - offset : i == position + 1 ? offset : 0;
            LayerDrawable icon = (LayerDrawable) mTabs.get(i).getCompoundDrawables()[1];
            icon.getDrawable(0).setAlpha((int) (255 * (1 - selected)));
            icon.getDrawable(1).setAlpha((int) (255 * selected));
            int[] colors = mTextColors.get(i);
            mTabs.get(i).setTextColor(ColorUtils.blendARGB(colors[0], colors[1], selected));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        fade(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        fade(position, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
