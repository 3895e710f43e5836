package com.norsalor.azholisticsportclinic.custom;

import android.content.Context;

/**
 * Marker of the count charts: the value as a whole number (3).
 */
public class XYIntMarkerView extends XYMarkerView {

    public XYIntMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    protected String valueText(float value) {
        return String.valueOf(Math.round(value));
    }
}
