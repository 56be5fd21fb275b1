// Stand-in for com.github.mikephil.charting.components.Legend of the MPAndroidChart chart library
// (not served here).
package com.github.mikephil.charting.components;

public class Legend {

    /**
     * This stand-in draws no legend, which is what the app asks.
     */
    public void setEnabled(boolean enabled) {
    }
}
