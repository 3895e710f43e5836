// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.components;

/**
 * A vertical axis. The chart spans the left axis from its minimum (bottom) to its maximum (top);
 * they are 0 and 100 until set. A right axis is only kept, never drawn.
 */
public class YAxis extends AxisBase {
    private float mAxisMinimum = 0f;
    private float mAxisMaximum = 100f;

    public void setAxisMinimum(float min) { mAxisMinimum = min; }

    public void setAxisMaximum(float max) { mAxisMaximum = max; }

    public float getAxisMinimum() { return mAxisMinimum; }

    public float getAxisMaximum() { return mAxisMaximum; }
}
