// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Each entry as a bar, BAR_WIDTH x units wide, centred on its x, from zero up to its y. */
public class BarChart extends Chart<BarData> {
    private static final float BAR_WIDTH = 0.85f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Half a unit on each side, so that the outer bars are whole. */
    @Override
    protected float getRangeMin() { return super.getRangeMin() - 0.5f; }

    @Override
    protected float getRangeMax() { return super.getRangeMax() + 0.5f; }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        float base = yToPixel(Math.max(0f, getAxisLeft().getAxisMinimum()));
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float top = yToPixel(e.getY());
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                canvas.drawRect(xToPixel(e.getX() - BAR_WIDTH / 2f), Math.min(top, base),
                        xToPixel(e.getX() + BAR_WIDTH / 2f), Math.max(top, base), mPaint);
                drawValue(canvas, set, e, xToPixel(e.getX()), Math.min(top, base) - 4f * mDensity);
            }
        }
    }
}
