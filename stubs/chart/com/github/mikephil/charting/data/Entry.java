// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.data;

/** One point: an x and a y value, and any object the caller attaches (the app attaches a date). */
public class Entry {
    private final float mX;
    private final float mY;
    private Object mData;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() { return mX; }

    public float getY() { return mY; }

    public Object getData() { return mData; }

    public void setData(Object data) { mData = data; }

    @Override
    public String toString() { return "Entry x=" + mX + " y=" + mY; }
}
