package com.norsalor.azholisticsportclinic.custom;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Locale;

/**
 * Text of the values drawn over the bars. Values under 1000 keep at most one decimal (3, 7.5);
 * larger ones are divided down and get a k, m, b or t suffix (1.2k, 15k, 3.4m).
 */
public class LargeValueFormatter implements IValueFormatter {

    private static final String[] SUFFIX = {"", "k", "m", "b", "t"};

    @Override
    public String getFormattedValue(float value, Entry entry) {
        int i = 0;
        double scaled = value;
        // Checked after rounding to one decimal, so 999960 gives "1m" rather than "1000k".
        while (i < SUFFIX.length - 1 && Math.abs(Math.round(scaled * 10) / 10.0) >= 1000) {
            scaled /= 1000;
            i++;
        }
        double rounded = Math.round(scaled * 10) / 10.0;
        if (rounded == Math.rint(rounded)) {
            return (long) rounded + SUFFIX[i];
        }
        return String.format(Locale.US, "%.1f", rounded) + SUFFIX[i];
    }
}
