/*
 * Height entry control that always reports centimetres. In metric mode a single picker holds cm
 * from 50 to 350; in imperial mode a feet picker (0–10) and an inches picker (0–11) are combined
 * as total inches × 2.54. setMetric reads the current height before switching units and writes it
 * back into the new pickers, so the value carries across a switch. Each picker change reaches the
 * listener as an old and a new height in whole cm.
 */
package net.zenrifen.w_grapher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import units.UnitSystem;

import net.zenrifen.w_grapher.R;

import util.WeightConverter;

public class HeightChooser extends FrameLayout implements NumberPicker.OnValueChangeListener {

    /**
     * heightPicker holds cm in metric mode and the inches within the foot in imperial mode.
     */
    private NumberPicker feetPicker, heightPicker;

    private TextView feetLabel, inchesLabel;

    /**
     * Any value other than KG_CM is handled as imperial.
     */
    private UnitSystem metric = UnitSystem.KG_CM;

    private HeightListener presenter;

    public interface HeightListener {
        void onHeightChanged(int oldValue, int newValue);
    }

    public HeightChooser(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.height_widget, this);

        feetLabel = (TextView) findViewById(R.id.heightMetricFeet);
        inchesLabel = (TextView) findViewById(R.id.heightMetricInches);

        feetPicker = (NumberPicker) findViewById(R.id.heightPicker0);
        feetPicker.setFocusable(false);
        feetPicker.setMinValue(0);
        feetPicker.setMaxValue(10);

        heightPicker = (NumberPicker) findViewById(R.id.heightPicker1);
        heightPicker.setFocusable(false);
        heightPicker.setMinValue(50);
        heightPicker.setMaxValue(350);

        feetPicker.setOnValueChangedListener(this);
        heightPicker.setOnValueChangedListener(this);
    }

    @Override
    public void onValueChange(NumberPicker p, int oldVal, int newVal) {
        if (presenter != null) {
            // The picker's step in centimetres: 1 cm, or an inch or a foot in imperial mode.
            double step = UnitSystem.KG_CM.equals(metric) ? 1 : (p == feetPicker ? 12 * 2.54 : 2.54);
            double height = getHeightValue();
            // The old height is rebuilt from the picker's change. At 5 ft, moving inches from 9 to
            // 10 gives 177.8 cm now and 175.26 before, passed as 175 and 177.
            presenter.onHeightChanged((int) (height - (newVal - oldVal) * step), (int) height);
        }
    }

    /**
     * Returns cm in both modes: 5 ft 10 in is 70 in × 2.54 = 177.8.
     */
    public double getHeightValue() {
        if (UnitSystem.KG_CM.equals(metric)) {
            return heightPicker.getValue();
        } else {
            return (double)(feetPicker.getValue()*12+heightPicker.getValue())*2.54;
        }
    }

    public void setEnable(boolean enable) {
        feetPicker.setEnabled(enable);
        heightPicker.setEnabled(enable);
    }

    /**
     * value is in cm; in metric mode it is truncated, so 177.8 becomes 177.
     */
    public void setHeightValue(double value) {
        if (UnitSystem.KG_CM.equals(metric)) {
            heightPicker.setValue((int)value);
        } else {
            // Index 0 goes to the feet picker and index 1 to the inches picker.
            int[] res = WeightConverter.toFeetAndInches(value);
            feetPicker.setValue(res[0]);
            heightPicker.setValue(res[1]);
        }
    }

    public void setMetric(UnitSystem metric) {
        // Read before metric changes, because getHeightValue interprets the pickers by the current
        // unit.
        double currentHeightValue = getHeightValue();
        this.metric = metric;
        boolean kgCm = UnitSystem.KG_CM.equals(metric);
        boolean imperialHeight = UnitSystem.PN_IN.equals(metric);
        if (kgCm) {
            feetPicker.setVisibility(GONE);
            feetLabel.setVisibility(GONE);
            inchesLabel.setText(getResources().getString(R.string.cm));
            heightPicker.setMinValue(50);
            heightPicker.setMaxValue(350);
        } else {
            feetPicker.setVisibility(VISIBLE);
            feetLabel.setVisibility(VISIBLE);
            inchesLabel.setText(getResources().getString(R.string.inches));
            // Ranges are reset before setHeightValue so the converted values fit the pickers of
            // the new unit.
            heightPicker.setMinValue(0);
            heightPicker.setMaxValue(11);
        }
        setHeightValue(currentHeightValue);
    }

    public void setPresenter(HeightListener presenter) {
        this.presenter = presenter;
    }
}
