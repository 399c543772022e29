/*
 * Stand-in for the MPAndroidChart chart library (a renderer, not served here): the x axis, drawn
 * below the chart; its unit, when set, is written after the last label.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean avoidFirstLastClipping;
    private String xUnit = "";

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public void setxUnit(String unit) {
        xUnit = unit;
    }

    public String getxUnit() {
        return xUnit;
    }
}
