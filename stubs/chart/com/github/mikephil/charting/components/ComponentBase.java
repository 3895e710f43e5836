// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.components;

/** Base of the chart parts that can be switched off. */
public abstract class ComponentBase {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public boolean isEnabled() { return mEnabled; }
}
