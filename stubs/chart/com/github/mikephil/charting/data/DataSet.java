// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * A labelled list of entries with a colour and value text settings. The list is kept by
 * reference; after changing it, call notifyDataSetChanged (setValues does so itself).
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private List<T> mValues;
    private final String mLabel;
    private int mColor = Color.rgb(66, 133, 244);
    private float mValueTextSize = 9f;
    private int mValueTextColor = Color.DKGRAY;
    private float mXMin;
    private float mXMax;

    public DataSet(List<T> values, String label) {
        mValues = values;
        mLabel = label;
        notifyDataSetChanged();
    }

    public void setValues(List<T> values) {
        mValues = values;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        mXMin = 0f;
        mXMax = 0f;
        for (int i = 0; i < mValues.size(); i++) {
            float x = mValues.get(i).getX();
            mXMin = i == 0 ? x : Math.min(mXMin, x);
            mXMax = i == 0 ? x : Math.max(mXMax, x);
        }
    }

    @Override
    public int getEntryCount() { return mValues.size(); }

    @Override
    public T getEntryForIndex(int index) { return mValues.get(index); }

    @Override
    public float getXMin() { return mXMin; }

    @Override
    public float getXMax() { return mXMax; }

    public String getLabel() { return mLabel; }

    public void setColor(int color) { mColor = color; }

    @Override
    public int getColor() { return mColor; }

    public void setValueTextSize(float size) { mValueTextSize = size; }

    @Override
    public float getValueTextSize() { return mValueTextSize; }

    public void setValueTextColor(int color) { mValueTextColor = color; }

    @Override
    public int getValueTextColor() { return mValueTextColor; }

    /** Entries have no icons here: ignored. */
    public void setDrawIcons(boolean enabled) {
    }

    /** The legend is not drawn, so its form settings are ignored. */
    public void setFormLineWidth(float width) {
    }

    public void setFormLineDashEffect(DashPathEffect effect) {
    }

    public void setFormSize(float size) {
    }
}
