package com.norsalor.azholisticsportclinic.custom;

import android.content.Context;

import java.util.Locale;

/**
 * Marker of the kilogram charts: the value with one decimal and kg (72.5 kg).
 */
public class XYKgMarkerView extends XYMarkerView {

    public XYKgMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    protected String valueText(float value) {
        return String.format(Locale.US, "%.1f kg", value);
    }
}
