// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.components;

/** The stand-in draws no description text; only the enabled flag is kept. */
public class Description extends ComponentBase {
}
