// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

/** The line chart as seen by a fill formatter. */
public interface LineDataProvider {
    LineData getLineData();
}
