// Stand-in for com.github.mikephil.charting.listener.OnDrawListener of the MPAndroidChart chart
// library (not served here). The entry callbacks belong to drawing entries by finger, which this
// stand-in does not do; it calls onDrawFinished() after each draw of the chart.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public interface OnDrawListener {

    void onEntryAdded(Entry entry);

    void onEntryMoved(Entry entry);

    void onDrawFinished(DataSet<?> dataSet);

    void onDrawFinished();
}
