/*
 * Turns the shared chart base into a line chart. init installs a LineChartRenderer over mData.
 * setDataFromEntryList builds one smoothed dataset the first time and only sends refresh
 * notifications after that. The preset methods set up interaction, both axes, grid colours and
 * unit labels. Every preset turns off touch, drag, scaling and the right axis, and pins the left
 * axis minimum at 0. The presets differ in x range, line styling and x labels. When the view
 * detaches from its window, the renderer's bitmap is released before the base class handles the
 * detach.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 折线图.
 */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LineData getLineData() {
        // Returns the mData field itself rather than a new object, so later setData calls are
        // visible through this method.
        return mData;
    }

    @Override
    protected void init() {
        super.init();
        // The renderer is built after super.init, using this chart as its LineDataProvider plus
        // the chart's animator and viewport handler, so it draws whatever getLineData returns.
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /**
     * Only a LineChartRenderer has releaseBitmap, so any other renderer type is left alone; the
     * release happens before the base class runs its own detach steps.
     */
    @Override
    protected void onDetachedFromWindow() {
        // releases the bitmap held by the renderer
        if (mRenderer != null && mRenderer instanceof LineChartRenderer) {
            ((LineChartRenderer) mRenderer).releaseBitmap();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 设置折线数据，已有数据时只刷新.
     *
     * @param entries     数据点
     * @param color       折线颜色
     */
    public void setDataFromEntryList(ArrayList<Entry> entries, int color) {
        // When data with at least one dataset already exists, this branch only notifies the data
        // object and then the chart, so the drawing is rebuilt from the data already held.
        if (getData() != null &&
                getData().getDataSetCount() > 0) {
            LineDataSet set = (LineDataSet) getData()
                    .getDataSetByIndex(0);
            // The data is notified before the chart, so the data's cached values are recalculated
            // before the chart re-reads them.
            getData().notifyDataChanged();
            notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(entries, "");
            // First-time setup: cubic Bezier smoothing, no point circles, a 0.9 line width, and a
            // highlight that shows only the vertical indicator line.
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setDrawCircles(false);
            set1.setLineWidth(0.9f);
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setColor(color);
            set1.setFillColor(Color.WHITE);
            // The fill alpha is 100 on the 0–255 scale; fill colour and alpha only matter if
            // filled drawing is enabled on the set.
            set1.setFillAlpha(100);
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setDrawVerticalHighlightIndicator(true);
            // create a data object with the data sets
            LineData data = new LineData(set1);
            data.setValueTextSize(9f);
            // Values are hidden on the points, so the 9f text size has an effect only if value
            // drawing is switched back on.
            data.setDrawValues(false);
            // set data
            setData(data);
        }
    }

    /**
     * 默认图表设置.
     */
    public void setDefaultSet() {

        // 描述
        setDescription("");
        // 触摸
        setTouchEnabled(false);
        // 拖拽
        setDragEnabled(false);
        // 缩放
        setScaleEnabled(false);
        // pinch zoom 捏合缩放
        setPinchZoom(false);
        // 背景
        setDrawGridBackground(false);
        // 高亮
        setMaxHighlightDistance(300);

        // The x unit goes to the x axis only, while the y unit is written to both y axes,
        // including the right axis that is disabled below.
        setXUnit("s");
        setYUnit("Mbps");

        // Fixes the x range at 0 to 50 regardless of the data, so points outside that range fall
        // off the plot.
        XAxis xAxis = getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(50);
        // Passing false lets the axis choose label positions close to six labels instead of
        // forcing exactly six evenly spaced ones.
        xAxis.setLabelCount(6, false);
        xAxis.setTextColor(Color.rgb(165, 164, 164));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(Color.rgb(122, 128, 140));
        // Keeps the first and last x labels inside the chart instead of letting them be cut at the
        // edges.
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setGridLineWidth(0.6f);
        xAxis.setGridColor(Color.rgb(122, 128, 140));

        YAxis leftAxis = getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextColor(Color.rgb(165, 164, 164));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.rgb(122, 128, 140));
        leftAxis.setGridColor(Color.rgb(122, 128, 140));
        leftAxis.setGridLineWidth(0.6f);
        // Only the minimum is fixed, so the top of the y range still follows the data.
        leftAxis.setAxisMinimum(0);

        YAxis rightAxis = getAxisRight();
        // The left axis is the only y axis drawn, so it carries every y label and grid line.
        rightAxis.setEnabled(false);
    }

    /**
     * 图表设置（带坐标轴线）.
     */
    public void setNewBestSet() {

        // 描述
        setDescription("");
        // 触摸
        setTouchEnabled(false);
        // 拖拽
        setDragEnabled(false);
        // 缩放
        setScaleEnabled(false);
        // pinch zoom 捏合缩放
        setPinchZoom(false);
        // 背景
        setDrawGridBackground(false);
        // 高亮
        setMaxHighlightDistance(300);

        setXUnit("s");
        setYUnit("Mbps");

        // Same ranges and label counts as setDefaultSet, but the axis lines are drawn explicitly
        // at width 1 in the label colour, and the grid uses a lighter colour with no grid width
        // set here.
        XAxis xAxis = getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(50);
        xAxis.setLabelCount(6, false);
        xAxis.setTextColor(Color.rgb(165, 164, 164));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(Color.rgb(165, 164, 164));
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setGridColor(Color.rgb(150, 149, 149));
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineWidth(1f);

        YAxis leftAxis = getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextColor(Color.rgb(165, 164, 164));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.rgb(165, 164, 164));
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineWidth(1f);
        leftAxis.setGridColor(Color.rgb(150, 149, 149));
        leftAxis.setAxisMinimum(0);

        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * 时延图表.
     */
    public void setVrDelaySet(long startTime) {
        // Both units are cleared first because setVrVideoRttSet does not touch units, so the axes
        // end up with empty units.
        setXUnit("");
        setYUnit("");
        setVrVideoRttSet();
    }

    /**
     * 线性图表.
     */
    public void setVrTcpSet(long startTime) {
        // Clears both units, then passes startTime on so the x labels become clock times.
        setXUnit("");
        setYUnit("");
        setVrVideoSet(startTime);
    }

    /**
     * 时延图表.
     */
    public void setVrVideoRttSet() {
        // 描述
        setDescription("");
        // 触摸
        setTouchEnabled(false);
        // 拖拽
        setDragEnabled(false);
        // 缩放
        setScaleEnabled(false);
        // pinch zoom 捏合缩放
        setPinchZoom(false);
        // 背景
        setDrawGridBackground(false);
        // 高亮
        setMaxHighlightDistance(300);

        // The axis settings match setDefaultSet exactly, but no units are set, so whatever units
        // were set before remain.
        XAxis xAxis = getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(50);
        xAxis.setLabelCount(6, false);
        xAxis.setTextColor(Color.rgb(165, 164, 164));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(Color.rgb(122, 128, 140));
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setGridLineWidth(0.6f);
        xAxis.setGridColor(Color.rgb(122, 128, 140));

        YAxis leftAxis = getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextColor(Color.rgb(165, 164, 164));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.rgb(122, 128, 140));
        leftAxis.setGridColor(Color.rgb(122, 128, 140));
        leftAxis.setGridLineWidth(0.6f);
        leftAxis.setAxisMinimum(0);

        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * 线性图表，x轴显示从起始时间开始的时刻.
     */
    public void setVrVideoSet(long startTime) {
        // Formatted text starts with "yyyy-MM-dd " (11 characters), so substring(11) keeps only
        // HH:mm:ss in the default time zone. For example, a start of 08:00:00 yields labels
        // 08:00:00, 08:00:10 and so on up to 08:00:50.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Six labels, one for each 10 seconds from startTime up to startTime plus 50 s; the array
        // is final so the formatter below can capture it.
        final String[] values = new String[]{timeFormat.format(new Date(startTime)).substring(11),
            timeFormat.format(new Date(startTime + (10 * 1000))).substring(11),
            timeFormat.format(new Date(startTime + (20 * 1000))).substring(11),
            timeFormat.format(new Date(startTime + (30 * 1000))).substring(11),
            timeFormat.format(new Date(startTime + (40 * 1000))).substring(11),
            timeFormat.format(new Date(startTime + (50 * 1000))).substring(11)};

        // 描述
        this.setDescription("");
        // 触摸
        this.setTouchEnabled(false);
        // 拖拽
        this.setDragEnabled(false);
        // 缩放
        this.setScaleEnabled(false);
        // pinch zoom 捏合缩放
        this.setPinchZoom(false);
        // 背景
        this.setDrawGridBackground(false);
        // 高亮
        this.setMaxHighlightDistance(300);

        XAxis xAxis = this.getXAxis();
        xAxis.setAxisMinimum(0);
        // This preset uses an x range of 0 to 60, so a label drawn at 60 falls outside the six
        // time slots and shows empty text.
        xAxis.setAxisMaximum(60);
        xAxis.setLabelCount(6, false);
        xAxis.setTextSize(7);
        xAxis.setTextColor(Color.rgb(165, 164, 164));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisLineColor(Color.rgb(122, 128, 140));
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setGridLineWidth(0.6f);
        xAxis.setGridColor(Color.rgb(122, 128, 140));
        // The formatter keeps a reference to values, so the labels stay tied to the startTime of
        // the last call of this method.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                // Integer division puts each axis value into a 10-unit bucket. Example: 25.7
                // truncates to 25, and 25 / 10 = 2 selects values[2], the start plus 20 s. 60
                // gives 6, which is past the six entries.
                if (index >= 0 && (index / 10) < values.length) {
                    return values[index / 10];
                } else {
                    // Negative indices and indices beyond the last bucket get no label rather than
                    // throwing.
                    return "";
                }
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        YAxis leftAxis = this.getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextColor(Color.rgb(165, 164, 164));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.rgb(122, 128, 140));
        leftAxis.setGridColor(Color.rgb(122, 128, 140));
        leftAxis.setGridLineWidth(0.6f);
        leftAxis.setAxisMinimum(0);

        YAxis rightAxis = this.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * 设置x轴单位.
     *
     * @param xunit x单位
     */
    public void setXUnit(String xunit) {
        // Only the x axis gets this unit; the y axes are left unchanged.
        mXAxis.setxUnit(xunit);
    }

    /**
     * 设置y轴单位.
     *
     * @param yunit y单位
     */
    public void setYUnit(String yunit) {
        // Both y axes get the same unit so it holds even if a caller re-enables the right axis.
        mAxisLeft.setyUnit(yunit);
        mAxisRight.setyUnit(yunit);
    }
}
