// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Locale;

/**
 * Base of the charts: a View holding the data, the axes and the selection. Vertically it spans
 * the left axis from its minimum to its maximum; horizontally it shows a window of the data's x
 * range, the whole range until zoom narrows it (to one x unit at the least). Dragging moves the
 * window (when drag is enabled); a tap selects the entry nearest in x (when touch is enabled),
 * tells the listener, refreshes the marker, and the next draw shows the marker at that entry.
 * There is no pinch zoom: setScaleEnabled and setPinchZoom are only kept.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mDensity;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final RectF mContent = new RectF();
    private OnChartValueSelectedListener mListener;
    private MarkerView mMarker;
    private Highlight mHighlight;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDrawGridBackground = false;
    private float mScaleX = 1f;
    private float mViewLow = -Float.MAX_VALUE;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private int mTouchSlop;

    public Chart(Context context) {
        super(context);
        init(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() { return mData; }

    /** Rereads the data's x range and drops the selection. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        mHighlight = null;
        invalidate();
    }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }

    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { mListener = listener; }

    public void setMarker(MarkerView marker) { mMarker = marker; }

    public MarkerView getMarker() { return mMarker; }

    /** The largest x of the data, 0 without data. */
    public float getXChartMax() { return mData == null ? 0f : mData.getXMax(); }

    /**
     * Shows scaleX times less of the x range (never more than all of it), keeping the chart x
     * value x at the same place on screen. scaleY and y are ignored, as the chart always spans
     * the left axis vertically; a scaleX of zero or less changes nothing.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        if (scaleX <= 0f) {
            return;
        }
        float part = (x - getLowestVisibleX()) / visibleRange();
        mScaleX = Math.max(1f, mScaleX * scaleX);
        mViewLow = x - part * visibleRange();
        invalidate();
    }

    /** Puts the chart x value xValue at the left edge, or as near as the data range allows. */
    public void moveViewToX(float xValue) {
        mViewLow = xValue;
        invalidate();
    }

    /** Smallest x on screen. */
    public float getLowestVisibleX() {
        return Math.max(fullMin(), Math.min(mViewLow, fullMax() - visibleRange()));
    }

    /**
     * Selects the entry of data set dataSetIndex nearest to x as a tap would (listener, marker,
     * redraw). An index out of range clears the selection and calls onNothingSelected.
     */
    public void highlightValue(float x, int dataSetIndex) {
        boolean valid = mData != null && dataSetIndex >= 0 && dataSetIndex < mData.getDataSetCount();
        select(x, valid ? dataSetIndex : 0, valid ? dataSetIndex + 1 : 0);
    }

    private void select(float x, int fromSet, int toSet) {
        Entry best = null;
        int bestSet = -1;
        for (int i = fromSet; i < toSet; i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                    best = e;
                    bestSet = i;
                }
            }
        }
        if (best == null) {
            mHighlight = null;
            if (mListener != null) {
                mListener.onNothingSelected();
            }
        } else {
            mHighlight = new Highlight(best.getX(), best.getY(), bestSet);
            if (mListener != null) {
                mListener.onValueSelected(best, mHighlight);
            }
            if (mMarker != null) {
                mMarker.refreshContent(best, mHighlight);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        updateContent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastX = mDownX;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragEnabled && (mDragging || Math.abs(event.getX() - mDownX) > mTouchSlop)) {
                    mDragging = true;
                    mViewLow = getLowestVisibleX() - (event.getX() - mLastX) / innerWidth() * visibleRange();
                    mViewLow = getLowestVisibleX();
                    invalidate();
                }
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    performClick();
                    float x = getLowestVisibleX()
                            + (event.getX() - mContent.left - innerPad()) / innerWidth() * visibleRange();
                    select(x, 0, mData.getDataSetCount());
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Draws the entries of mData into the content area. */
    protected abstract void drawData(Canvas canvas, RectF content);

    /** The x range the window moves over; subclasses may widen it. */
    protected float getRangeMin() { return mData == null ? 0f : mData.getXMin(); }

    protected float getRangeMax() { return mData == null ? 0f : mData.getXMax(); }

    private float fullMin() { return getRangeMax() > getRangeMin() ? getRangeMin() : getRangeMin() - 0.5f; }

    private float fullMax() { return getRangeMax() > getRangeMin() ? getRangeMax() : getRangeMax() + 0.5f; }

    /** Never narrower than one x unit, so that a lone entry or bar stays wholly in view. */
    private float visibleRange() {
        float full = fullMax() - fullMin();
        return Math.max(full / mScaleX, Math.min(full, 1f));
    }

    private float innerPad() { return 8f * mDensity; }

    private float innerWidth() { return Math.max(1f, mContent.width() - 2f * innerPad()); }

    private void updateContent() {
        float pad = 12f * mDensity;
        float left = mAxisLeft.isEnabled() ? 40f * mDensity : pad;
        mContent.set(left, 16f * mDensity, getWidth() - pad, getHeight() - pad);
    }

    protected float xToPixel(float x) {
        return mContent.left + innerPad() + (x - getLowestVisibleX()) / visibleRange() * innerWidth();
    }

    protected float yToPixel(float y) {
        float span = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        return mContent.bottom - (y - mAxisLeft.getAxisMinimum()) / (span > 0f ? span : 1f) * mContent.height();
    }

    /** One decimal at most: 72.5, 3. */
    protected static String formatNumber(float value) {
        String s = String.format(Locale.US, "%.1f", value);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** Draws the value of e centred on px with its baseline at py. */
    protected void drawValue(Canvas canvas, IDataSet<? extends Entry> set, Entry e, float px, float py) {
        IValueFormatter formatter = mData.getValueFormatter();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(set.getValueTextSize() * mDensity);
        mPaint.setColor(set.getValueTextColor());
        String text = formatter == null ? formatNumber(e.getY()) : formatter.getFormattedValue(e.getY(), e);
        canvas.drawText(text, px, py, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateContent();
        if (mContent.width() <= 0f || mContent.height() <= 0f) {
            return;
        }
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawAxes(canvas);
        if (mData == null) {
            return;
        }
        int saved = canvas.save();
        canvas.clipRect(mContent.left, 0f, mContent.right, getHeight());
        drawData(canvas, mContent);
        canvas.restoreToCount(saved);
        if (mHighlight != null && mMarker != null) {
            float px = xToPixel(mHighlight.getX());
            if (px >= mContent.left && px <= mContent.right) {
                mMarker.draw(canvas, px, yToPixel(mHighlight.getY()));
            }
        }
    }

    /** Left axis grid lines and labels at a round step, x grid lines at whole x values, x axis line. */
    private void drawAxes(Canvas canvas) {
        mPaint.setStrokeWidth(mDensity);
        float min = mAxisLeft.getAxisMinimum();
        float max = mAxisLeft.getAxisMaximum();
        if (mAxisLeft.isEnabled() && max > min) {
            double raw = (max - min) / 5.0;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double n = raw / magnitude;
            float step = (float) ((n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * magnitude);
            mPaint.setTextSize(mAxisLeft.getTextSize() * mDensity);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int k = (int) Math.ceil(min / step); k * step <= max + step / 1000f; k++) {
                float y = yToPixel(k * step);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(mAxisLeft.getGridColor());
                    canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
                }
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mAxisLeft.getTextColor());
                canvas.drawText(formatNumber(k * step), mContent.left - 4f * mDensity,
                        y + mPaint.getTextSize() / 3f, mPaint);
            }
        }
        if (!mXAxis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        if (mXAxis.isDrawGridLinesEnabled() && mData != null) {
            mPaint.setColor(mXAxis.getGridColor());
            float low = getLowestVisibleX();
            for (int k = (int) Math.ceil(low); k <= low + visibleRange(); k++) {
                float px = xToPixel(k);
                if (px >= mContent.left && px <= mContent.right) {
                    canvas.drawLine(px, mContent.top, px, mContent.bottom, mPaint);
                }
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? mContent.top : mContent.bottom;
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
    }
}
