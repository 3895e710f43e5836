// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Settings shared by both axes. There are no limit lines in the stand-in. */
public abstract class AxisBase extends ComponentBase {
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private boolean mCenterAxisLabels = false;
    private boolean mDrawLimitLinesBehindData = false;
    private int mGridColor = Color.LTGRAY;
    private float mTextSize = 10f;
    private int mTextColor = Color.DKGRAY;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }

    /** Kept only: the stand-in draws no x labels. */
    public void setCenterAxisLabels(boolean enabled) { mCenterAxisLabels = enabled; }

    public boolean isCenterAxisLabelsEnabled() { return mCenterAxisLabels; }

    /** Kept only, as there are no limit lines. */
    public void setDrawLimitLinesBehindData(boolean enabled) { mDrawLimitLinesBehindData = enabled; }

    public boolean isDrawLimitLinesBehindDataEnabled() { return mDrawLimitLinesBehindData; }

    /** Nothing to remove: limit lines cannot be added. */
    public void removeAllLimitLines() {
    }

    public void setGridColor(int color) { mGridColor = color; }

    public int getGridColor() { return mGridColor; }

    /** In dp. */
    public void setTextSize(float size) { mTextSize = size; }

    public float getTextSize() { return mTextSize; }

    public void setTextColor(int color) { mTextColor = color; }

    public int getTextColor() { return mTextColor; }
}
