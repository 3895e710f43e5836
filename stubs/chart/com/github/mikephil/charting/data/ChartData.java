// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * The data sets of one chart (list kept by reference) and the x range they cover. After a data
 * set changes, call notifyDataChanged.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> mDataSets;
    private IValueFormatter mValueFormatter;
    private float mXMin;
    private float mXMax;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
        notifyDataChanged();
    }

    /** Recomputes the x range from the data sets that have entries (0..0 when none has). */
    public void notifyDataChanged() {
        boolean first = true;
        mXMin = 0f;
        mXMax = 0f;
        for (T set : mDataSets) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            mXMin = first ? set.getXMin() : Math.min(mXMin, set.getXMin());
            mXMax = first ? set.getXMax() : Math.max(mXMax, set.getXMax());
            first = false;
        }
    }

    public int getDataSetCount() { return mDataSets.size(); }

    public T getDataSetByIndex(int index) { return mDataSets.get(index); }

    public List<T> getDataSets() { return mDataSets; }

    public float getXMin() { return mXMin; }

    public float getXMax() { return mXMax; }

    /** Formats the values drawn next to the entries; null draws them with at most one decimal. */
    public void setValueFormatter(IValueFormatter formatter) { mValueFormatter = formatter; }

    public IValueFormatter getValueFormatter() { return mValueFormatter; }
}
