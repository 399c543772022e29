/*
 * Drives an MPAndroidChart line chart that plots the receive delay of each UdpInfo record. setData
 * is the entry point. parseEntry splits the records into segments wherever packet numbers skip,
 * and updateY reconfigures the axes and installs a time label formatter. setMainLineData then
 * turns each segment into a styled data set, and refresh zooms to the newest points and redraws.
 * The list, segments, colour and limit line position live in fields shared across these steps.
 * addLimitLine and setLineColor only record values, and the next setData call applies them.
 */
package com.huawei.hwbest.ui.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.huawei.hwbest.log.AppLogger;
import com.huawei.hwbest.entity.wifi.UdpInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainChartConfig {
    private static final AppLogger LOG = new AppLogger("MainChartConfig");

    /**
     * Viewport touch matrix read once from the chart; reset and refresh rewrite it and hand it
     * back through the viewport handler.
     */
    private Matrix mMatrix;
    private Context mContext;
    private LineChart mMainChart;
    /**
     * X index of the limit line; once above zero it also caps how many records parseEntry plots on
     * every later setData.
     */
    private float position;
    /**
     * Horizontal zoom that refresh applies once there are more than ten records.
     */
    private float scaleX = 20f;
    /**
     * As a signed int this equals -1, so by default setMainLineData draws lines in red rather than
     * white.
     */
    private int color = 0xffffffff;
    private List<UdpInfo> ilist = new ArrayList<>();
    /**
     * One entry list per unbroken run of packet numbers, rebuilt by each parseEntry and read by
     * setMainLineData.
     */
    private List<List<Entry>> entryLists = new ArrayList<>();
    /**
     * Set by addLimitLine and cleared by updateY once the limit line has been drawn.
     */
    private boolean flag = false;

    public MainChartConfig(LineChart chart, Context context) {
        mMainChart = chart;
        mContext = context;
        mMatrix = mMainChart.getViewPortHandler().getMatrixTouch();
        //初始化设置
        reset();
        initData();
    }

    private void initData() {

        setMainChart();
        setMainXConfig();
        setMainYConfig();
    }

    /**
     * Builds the segments with x as the record's list index and y as its receive delay. Example:
     * packet numbers 1,2,3,6,7 give two segments, x 0 to 2 and x 3 to 4, so the chart leaves a gap
     * instead of joining across lost packets.
     */
    private void parseEntry(List<UdpInfo> ilist) {
        this.ilist = ilist;
        entryLists.clear();
        List<Entry> entries = new ArrayList<>();
        entryLists.add(entries);
        // Null or empty input plots one placeholder point and returns before updateY, so the axes
        // and any pending limit line stay as they were.
        if (ilist == null || ilist.size() <= 0) {
            entries.add(new Entry(1000, 1000));
            mMainChart.getXAxis().setDrawLabels(true);
            return;
        }

        int len = ilist.size();
        float maxValue = 0;
        float minValue = 0;
        Entry entryTemp = null;
        UdpInfo temp = null;
        for (int i = 0; i < len; i++) {
            temp = ilist.get(i);
            // Null records are skipped, and the record after a null one never starts a new segment
            // because its predecessor check fails.
            if (temp == null) {
                continue;
            }
            // With a limit line set, plotting stops twenty records past it: position 50 keeps
            // indices 0 to 69 and breaks at 70.
            if (position > 0 && i - 20 >= position) {
                break;
            }
            if (maxValue < temp.getReceiveDelay()) {
                maxValue = temp.getReceiveDelay();
            }
            if (minValue > temp.getReceiveDelay()) {
                minValue = temp.getReceiveDelay();
            }
            entryTemp = new Entry(i, temp.getReceiveDelay());
            if (i > 0 && ilist.get(i - 1) != null && temp.getNum() - ilist.get(i - 1).getNum() > 1) {
                entries = new ArrayList<>();
                entryLists.add(entries);
            }
            entries.add(entryTemp);
        }
        // When no gap split occurred, a second segment of ten points at y -1 is appended just
        // right of the limit line, at x position+1 through position+10.
        if (position > 0 && entryLists.size() == 1) {
            entries = new ArrayList<>();
            entryLists.add(entries);
            for (int k = 1; k < 11; k++) {
                entries.add(new Entry(position + k, -1));
            }
        }
        updateY(maxValue, minValue);
    }

    private void refresh(List<UdpInfo> ilist) {
        // Example: with a content width of 800 the matrix scales x by 20 and shifts left by 800*19
        // = 15200, leaving the last 800 pixels of the 16000-wide plot, the newest points, in view.
        // Ten or fewer records keep the current zoom.
        if (ilist != null && ilist.size() > 10) {
            float w1 = mMainChart.getContentRect().width();
            float offsetX = -w1 * (scaleX - 1);

            mMatrix.setTranslate(offsetX, 0f);
            mMatrix.preScale(scaleX, 1f);
            mMainChart.getViewPortHandler().refresh(mMatrix, mMainChart, true);
        }
        mMainChart.notifyDataSetChanged();
        mMainChart.invalidate();
    }

    public void moveTo(int position) {

    }

    /**
     * Moves the viewport by width*(scaleX-1) at scale 1 and redraws; runs in the constructor
     * before any data is set.
     */
    private void reset() {
        float w1 = mMainChart.getContentRect().width();
        float offsetX = w1 * (scaleX - 1);
        mMatrix.setTranslate(offsetX, 0f);
        mMatrix.preScale(1f, 1f);
        mMainChart.getViewPortHandler().refresh(mMatrix, mMainChart, true);
        mMainChart.notifyDataSetChanged();
        mMainChart.invalidate();
    }

    /**
     * Base styling applied once at construction: bottom x axis, left axis only, dragging on, no
     * limit lines, y starting at 0.
     */
    private void setMainChart() {
        mMainChart.setDrawGridBackground(true);
        mMainChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mMainChart.getXAxis().setGranularityEnabled(true);
        mMainChart.getXAxis().setCenterAxisLabels(false);
        mMainChart.getXAxis().setxUnit("");
        mMainChart.getAxisRight().setEnabled(false);
        mMainChart.getAxisLeft().setyUnit("");
        mMainChart.setDragEnabled(true);
        mMainChart.getXAxis().removeAllLimitLines();
        mMainChart.getAxisLeft().setAxisMinimum(0f);
    }

    /**
     * The initial x range is fixed at 0 to 100 with five labels; updateY releases the maximum once
     * more than five records arrive.
     */
    private void setMainXConfig() {
        XAxis xAxis = mMainChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置X轴位置
        xAxis.setAxisMaximum(100f);//设置最大值
        xAxis.setAxisMinimum(0f);//设置最小值
        xAxis.setLabelCount(5, false);//设置标签个数
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(11f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setGranularity(1f);
    }

    /**
     * The initial y range is 0 to 15; updateY resets it to automatic with 0 as the floor.
     */
    private void setMainYConfig() {
        YAxis leftAxis = mMainChart.getAxisLeft();
        YAxis rightAxis = mMainChart.getAxisRight();
        rightAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(15f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(true);
    }

    /**
     * Called at the end of each non-empty parseEntry. It reapplies the base styling, lets the y
     * maximum follow the data with granularity 1, and reads the ilist field rather than its
     * arguments.
     */
    private void updateY(float max, float min) {
        mMainChart.getXAxis().setDrawLabels(true);
        mMainChart.setDrawGridBackground(true);
        mMainChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mMainChart.getXAxis().setGranularityEnabled(true);
        mMainChart.getXAxis().setCenterAxisLabels(false);
        mMainChart.getXAxis().setxUnit("");
        mMainChart.getAxisRight().setEnabled(false);
        mMainChart.getAxisLeft().setyUnit("");
        mMainChart.setDragEnabled(true);
        mMainChart.getAxisLeft().resetAxisMaximum();
        mMainChart.getAxisLeft().resetAxisMinimum();
        mMainChart.getAxisLeft().setAxisMinimum(0f);
        mMainChart.getAxisLeft().setGranularity(1f);
        mMainChart.getAxisLeft().setGranularityEnabled(true);
        if (ilist.size() > 5) {
            mMainChart.getXAxis().resetAxisMaximum();
        }
        // Labels map an x value to a record index and print that record's receive time as seconds
        // and milliseconds; a value of 3.7 gives index 3. The formatter reads the ilist field at
        // draw time, so it labels against the most recently set list.
        mMainChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("ss:SSS");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (ilist.size() == 0) {
                    return " ";
                }
                int index = (int) value;
                if (index <= ilist.size()) {
                    index = index % ilist.size();
                    return dateFormat.format(new Date(ilist.get(index).getReceiveTime()));
                }
                return " ";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        // A pending limit line replaces all existing ones with a single dashed red marker at
        // position. Clearing flag means later setData calls leave that marker in place without
        // adding it again.
        if (flag) {
            mMainChart.getXAxis().removeAllLimitLines();
            LimitLine limitLine1 = new LimitLine(position, "切换时刻");
            limitLine1.enableDashedLine(1, 2, 0f);
            limitLine1.setLineColor(Color.parseColor("#d91111"));
            limitLine1.setLineWidth(1.5f);
            limitLine1.setTextColor(Color.parseColor("#d91111"));
            limitLine1.setTextSize(8f);
            mMainChart.getXAxis().addLimitLine(limitLine1);
            flag = false;
        }
    }

    /**
     * Only records the marker; it is drawn on the next setData, and from then on position also
     * limits parseEntry.
     */
    public void addLimitLine(int position) {
        flag = true;
        this.position = position;
    }

    public float getPositon() {
        return position;
    }

    /**
     * Order matters: setMainLineData reads the segments parseEntry just built, and refresh must
     * run after the new data is on the chart.
     */
    public void setData(List<UdpInfo> list) {
        parseEntry(list);
        setMainLineData();
        refresh(list);
    }

    /**
     * Takes effect on the next setMainLineData; -1, which is also opaque white 0xffffffff, is
     * drawn as red.
     */
    public void setLineColor(int color) {
        this.color = color;
    }

    //画线 只有XY，样式固定，需要显示颜色 需要外部引用
    public void setMainLineData() {
        // Each segment becomes its own data set with the same colour and smooth horizontal bezier
        // style, so the gaps between segments stay undrawn.
        List<ILineDataSet> lineDataSets = new ArrayList<>();
        LineDataSet dataSet = null;
        for (List<Entry> entries : entryLists) {
            dataSet = new LineDataSet(entries, "Line DataSet");
            if (this.color == -1) {
                dataSet.setColor(0xffff0000);
            } else {
                dataSet.setColor(this.color);
            }
            dataSet.setDrawCircles(false);
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            dataSet.setDrawValues(false);
            lineDataSets.add(dataSet);
        }
        LineData failedLineData = new LineData(lineDataSets);
        mMainChart.setData(failedLineData);
    }
}
