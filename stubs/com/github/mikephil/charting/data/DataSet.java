// Stand-in for com.github.mikephil.charting.data.DataSet of the MPAndroidChart chart library (not
// served here): the entries of one set.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> yVals;

    public DataSet(List<T> yVals) {
        this.yVals = yVals;
    }

    public List<T> getYVals() {
        return yVals;
    }
}
