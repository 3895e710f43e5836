// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Each data set as a line through its entries, in list order, with a circle on each entry. */
public class LineChart extends Chart<LineData> implements LineDataProvider {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LineData getLineData() { return getData(); }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            int n = set.getEntryCount();
            if (n == 0) {
                continue;
            }
            Path line = new Path();
            for (int j = 0; j < n; j++) {
                Entry e = set.getEntryForIndex(j);
                if (j == 0) {
                    line.moveTo(xToPixel(e.getX()), yToPixel(e.getY()));
                } else {
                    line.lineTo(xToPixel(e.getX()), yToPixel(e.getY()));
                }
            }
            if (set.isDrawFilledEnabled() && n > 1) {
                float fillY = set.getFillFormatter() == null ? getAxisLeft().getAxisMinimum()
                        : set.getFillFormatter().getFillLinePosition(set, this);
                Path fill = new Path(line);
                fill.lineTo(xToPixel(set.getEntryForIndex(n - 1).getX()), yToPixel(fillY));
                fill.lineTo(xToPixel(set.getEntryForIndex(0).getX()), yToPixel(fillY));
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                // This stub fills with the line colour at alpha 0x55, unlike MPAndroidChart, which
                // uses the set's fill colour (light blue by default) at its fill alpha, 85 by
                // default.
                mPaint.setColor((set.getColor() & 0x00ffffff) | 0x55000000);
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            mPaint.setColor(set.getColor());
            canvas.drawPath(line, mPaint);

            float radius = set.getCircleRadius() * mDensity;
            mPaint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < n; j++) {
                Entry e = set.getEntryForIndex(j);
                float px = xToPixel(e.getX());
                float py = yToPixel(e.getY());
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, radius, mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(0xffffffff);
                    canvas.drawCircle(px, py, radius / 2f, mPaint);
                }
                drawValue(canvas, set, e, px, py - radius - 4f * mDensity);
            }
        }
    }
}
