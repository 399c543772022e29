/*
 * Stand-in for the MPAndroidChart chart library (a renderer, not served here): the animator handed
 * to renderers. The stand-in does not animate: every chart is drawn in full at once.
 */
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
