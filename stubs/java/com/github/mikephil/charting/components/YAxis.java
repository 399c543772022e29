/*
 * Stand-in for the MPAndroidChart chart library (a renderer, not served here): a y axis with its
 * labels outside the chart; its unit, when set, is written above it.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private String yUnit = "";

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setyUnit(String unit) {
        yUnit = unit;
    }

    public String getyUnit() {
        return yUnit;
    }
}
