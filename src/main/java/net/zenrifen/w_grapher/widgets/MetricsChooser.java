/*
 * Three-way unit selector in which a single-select group of round check boxes maps each box to a
 * UnitSystem. When a box becomes checked, the choice is saved to UserSettings first and the
 * listener is told afterwards. setMetric checks the box matching a given unit from outside, for
 * example when a screen loads the stored unit.
 */
package net.zenrifen.w_grapher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import data.UserSettings;

import units.UnitSystem;

import net.zenrifen.w_grapher.R;
import net.zenrifen.widgets.checkbox.CheckBoxGroup;
import net.zenrifen.widgets.checkbox.OnCheckedChangeListener;
import net.zenrifen.widgets.checkbox.RoundCheckBox;

public class MetricsChooser extends FrameLayout {

    private RoundCheckBox kgCmBox, imperialBox, imperialStBox;

    private MetricsListener presenter;

    public interface MetricsListener {
        void onMetricChanged(UnitSystem metric);
    }

    public MetricsChooser(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Saves before notifying, so the stored setting is already updated when onMetricChanged runs.
     */
    private void selectMetric(UnitSystem metric) {
        UserSettings.setUnitSystem(getContext(), metric);
        if (presenter != null) {
            presenter.onMetricChanged(metric);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.metrics_widget, this);

        kgCmBox = (RoundCheckBox) findViewById(R.id.metricCheckBox);
        imperialBox = (RoundCheckBox) findViewById(R.id.imperialCheckBox);
        imperialStBox = (RoundCheckBox) findViewById(R.id.imperialStCheckBox);

        CheckBoxGroup<RoundCheckBox> checkBoxGroup = new CheckBoxGroup<>();
        checkBoxGroup.setActive(true);
        checkBoxGroup.setMultiSelect(false);

        checkBoxGroup.addCheckBox(kgCmBox);
        checkBoxGroup.addCheckBox(imperialBox);
        checkBoxGroup.addCheckBox(imperialStBox);
        checkBoxGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View button, boolean isChecked) {
                // Uncheck events are ignored; only the newly checked box selects a unit.
                if (isChecked) {
                    if (kgCmBox.equals(button)) {
                        selectMetric(UnitSystem.KG_CM);
                    }
                    else if (imperialBox.equals(button)) {
                        selectMetric(UnitSystem.PN_IN);
                    } else if (imperialStBox.equals(button)) {
                        selectMetric(UnitSystem.ST_IN);
                    }
                }
            }
        });
    }

    /**
     * A null or unknown unit leaves every box unchanged.
     */
    public void setMetric(UnitSystem metric) {
        if (UnitSystem.KG_CM.equals(metric)) {
            kgCmBox.setChecked(true);
        } else if (UnitSystem.PN_IN.equals(metric)) {
            imperialBox.setChecked(true);
        } else if (UnitSystem.ST_IN.equals(metric)) {
            imperialStBox.setChecked(true);
        }
    }

    public void setPresenter(MetricsListener presenter) {
        this.presenter = presenter;
    }
}
