package com.norsalor.azholisticsportclinic.custom;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.norsalor.azholisticsportclinic.R;

/**
 * Marker of the charts: the value in the form valueText gives, and under it the date string the
 * entry carries as its data. The second line is left out when the entry has no data.
 */
public abstract class XYMarkerView extends MarkerView {

    private TextView tvContent;

    /** The layout must hold a TextView with the id tvContent. */
    public XYMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
    }

    protected abstract String valueText(float value);

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String text = valueText(e.getY());
        if (e.getData() != null) {
            text += "\n" + e.getData();
        }
        tvContent.setText(text);
        // The parent measures the view, so the text has to be set first.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centred on the point, with the bottom edge a small gap above it.
        float gap = 4f * getResources().getDisplayMetrics().density;
        return new MPPointF(-(getWidth() / 2f), -getHeight() - gap);
    }
}
