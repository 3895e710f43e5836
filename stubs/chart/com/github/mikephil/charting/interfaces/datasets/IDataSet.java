// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** What a chart reads from any data set. */
public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    /** Smallest and largest x of the entries, 0 when there are none. */
    float getXMin();

    float getXMax();

    int getColor();

    /** In dp. */
    float getValueTextSize();

    int getValueTextColor();

    void notifyDataSetChanged();
}
