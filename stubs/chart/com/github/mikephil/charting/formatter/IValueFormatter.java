// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/** Turns an entry value into the text drawn next to it (see ChartData.setValueFormatter). */
public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry);
}
