// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    /** A tap or highlightValue selected the entry e. */
    void onValueSelected(Entry e, Highlight h);

    /** A selection was asked for but there was no entry to select. */
    void onNothingSelected();
}
