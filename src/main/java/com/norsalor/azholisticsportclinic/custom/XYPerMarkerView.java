package com.norsalor.azholisticsportclinic.custom;

import android.content.Context;

import java.util.Locale;

/**
 * Marker of the percentage charts: the value with one decimal and % (18.2 %).
 */
public class XYPerMarkerView extends XYMarkerView {

    public XYPerMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    protected String valueText(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
