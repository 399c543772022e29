/*
 * Supplies the four main tabs to a ViewPager, with the icons and text colors a FadeTabIndicator
 * needs. The tab count comes from the normal-icon array's length. Each position indexes the
 * getItem switch, the title array and both icon arrays, so all of them must keep the same order:
 * speed test, results, tools, settings.
 */
package cn.veltanix.netmaster.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.fragment.BaseFragment;
import cn.veltanix.netmaster.fragment.ResultsFragment;
import cn.veltanix.netmaster.fragment.SettingFragment;
import cn.veltanix.netmaster.fragment.SpeedTestFragment;
import cn.veltanix.netmaster.fragment.ToolsFragment;
import cn.veltanix.netmaster.indicator.FadeTabIndicator;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter implements
        FadeTabIndicator.FadingTab {
    private Context mContext;
    private int tabNormalIcon[] = new int[]{
            R.drawable.speedtest_normal, R.drawable.report_normal,
            R.drawable.tools_normal, R.drawable.setting_normal};
    private int tabSelectIcon[] = new int[]{
            R.drawable.speedtest_pressed, R.drawable.report_pressed,
            R.drawable.tools_pressed, R.drawable.setting_pressed};

    public SampleFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    /**
     * The first three tabs reuse instances from each fragment's getInstance, while settings gets a
     * new SettingFragment each call. Positions past 3 fall back to a plain BaseFragment.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return SpeedTestFragment.getInstance();
            case 1:
                return ResultsFragment.getInstance();
            case 2:
                return ToolsFragment.getInstance();
            case 3:
                return new SettingFragment();
            default:
                return new BaseFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        String[] tabTitles = new String[] { mContext.getString(R.string.tab1_text), mContext.getString(R.string.tab2_text),
                mContext.getString(R.string.tab_tools),
                mContext.getString(R.string.tab3_text)};
        // Position 3 uses tab3_text while tools uses tab_tools, matching getItem's order. A
        // position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return tabNormalIcon.length;
    }

    @Override
    public int getTabNormalIconResId(int position) {
        return tabNormalIcon[position];
    }

    @Override
    public int getTabSelectIconResId(int position) {
        return tabSelectIcon[position];
    }

    /**
     * Every tab shares the same normal and selected text colors; only the icons differ by
     * position.
     */
    @Override
    public int getTabNormalTextColorResId(int position) {
        return R.color.text_normal;
    }

    @Override
    public int getTabSelectTextColorResId(int position) {
        return R.color.text_select;
    }
}
