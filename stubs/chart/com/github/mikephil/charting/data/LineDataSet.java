// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Entries joined by a line, each marked by a circle (optionally with a white hole). */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private float mLineWidth = 2f;
    private int mCircleColor = Color.rgb(66, 133, 244);
    private float mCircleRadius = 4f;
    private boolean mDrawCircleHole = true;
    private boolean mDrawFilled = false;
    private IFillFormatter mFillFormatter;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /** In dp. */
    public void setLineWidth(float width) { mLineWidth = width; }

    @Override
    public float getLineWidth() { return mLineWidth; }

    public void setCircleColor(int color) { mCircleColor = color; }

    @Override
    public int getCircleColor() { return mCircleColor; }

    /** In dp. */
    public void setCircleRadius(float radius) { mCircleRadius = radius; }

    @Override
    public float getCircleRadius() { return mCircleRadius; }

    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }

    @Override
    public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }

    public void setDrawFilled(boolean enabled) { mDrawFilled = enabled; }

    @Override
    public boolean isDrawFilledEnabled() { return mDrawFilled; }

    /**
     * In this stub, null is stored as given and the field starts null. MPAndroidChart instead
     * substitutes its default fill formatter, so its getter does not return null.
     */
    public void setFillFormatter(IFillFormatter formatter) { mFillFormatter = formatter; }

    @Override
    public IFillFormatter getFillFormatter() { return mFillFormatter; }
}
