// Stand-in for MPAndroidChart (which no reachable registry serves): only what this app calls.
package com.github.mikephil.charting.components;

/** The stand-in draws no legend; the form is only kept. */
public class Legend extends ComponentBase {
    public enum LegendForm { NONE, SQUARE }

    private LegendForm mForm = LegendForm.SQUARE;

    public void setForm(LegendForm form) { mForm = form; }

    public LegendForm getForm() { return mForm; }
}
