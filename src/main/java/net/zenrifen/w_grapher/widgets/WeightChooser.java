/*
 * Presents a weight as two number pickers, a whole part and a fraction part, and translates
 * between pound values and picker positions for the current unit system. getValue and setValue
 * both convert through pounds, so callers see pounds whatever units are shown. setMetric reads the
 * current value in the old units, then resets bounds, separator, unit label and fraction formatter
 * before writing the value back. Each picker change is forwarded to an optional presenter.
 */
package net.zenrifen.w_grapher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import helpers.PickerHelper;

import com.shawnlin.numberpicker.NumberPicker;

import units.UnitSystem;

import net.zenrifen.w_grapher.R;

import util.WeightConverter;

public class WeightChooser extends FrameLayout implements NumberPicker.OnValueChangeListener {

    /**
     * Notified with no arguments on every picker change; the receiver reads the new weight through
     * getValue.
     */
    public static interface Presenter {
        void onValueChanged();
    }

    private NumberPicker wholePicker, fractionPicker;
    private TextView separatorLabel, metricLabel;
    /**
     * Stays null until setMetric is called, and null falls into the stone branches of getValue and
     * setValue.
     */
    private UnitSystem metric;
    private Presenter presenter;

    public WeightChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.weight_widget, this);
        metricLabel = findViewById(R.id.weightMetric);
        separatorLabel = findViewById(R.id.weightSeparator);
        wholePicker = findViewById(R.id.aimPicker1);
        wholePicker.setFocusable(false);
        // These bounds apply only until setMetric replaces the maxima with the ones from
        // PickerHelper for the chosen units.
        wholePicker.setMinValue(0);
        wholePicker.setMaxValue(250);

        fractionPicker = findViewById(R.id.aimPicker2);
        fractionPicker.setFocusable(false);
        fractionPicker.setMinValue(0);
        fractionPicker.setMaxValue(9);

        wholePicker.setOnValueChangedListener(WeightChooser.this);
        fractionPicker.setOnValueChangedListener(WeightChooser.this);

    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if(presenter != null) presenter.onValueChanged();
    }

    /**
     * Возвращает значение в фунтах независимо от выбранных единиц измерения.
     */
    public double getValue() {
        int wholeVal = wholePicker.getValue();
        int fractionVal = fractionPicker.getValue();
        // Fraction counts tenths, so whole 72 and fraction 5 give 72.5 in kilograms or pounds.
        double shownValue = wholeVal+(fractionVal*1./10);
        float valueLbs;
        if(UnitSystem.KG_CM.equals(metric)) {
            valueLbs = (float) WeightConverter.kgToLbs(shownValue);
        } else {
            if (UnitSystem.PN_IN.equals(metric)) {
                valueLbs = (float) (shownValue);
            } else {
                // в режиме стоунов каждое деление дробного барабана равно половине фунта
                double pounds = Math.floor(fractionVal / 2);
                // Even positions are whole pounds and odd ones add half a pound: fraction 5 gives
                // 2 + 0.5, so 10 and 5 become stonesToLbs(10, 2.5).
                return WeightConverter.stonesToLbs(wholeVal, (fractionVal & 1) != 0 ? pounds + 0.5 : pounds);
            }
        }
        return valueLbs;
    }

    public void setEnable(boolean enable) {
        wholePicker.setEnabled(enable);
        fractionPicker.setEnabled(enable);
    }

    public void setMetric(UnitSystem metric) {
        // сохраняем текущее значение, чтобы показать его заново в новых единицах измерения
        double value = getValue();
        // Assigned only after getValue, since reading afterwards would interpret the old picker
        // positions in the new units.
        this.metric = metric;
        // Index 0 caps the whole picker and index 1 the fraction picker; both minima stay 0 from
        // initViews.
        int[] bounds = PickerHelper.getWeightPickerBounds(metric);
        wholePicker.setMaxValue(bounds[0]);
        fractionPicker.setMaxValue(bounds[1]);

        if(UnitSystem.KG_CM.equals(metric)) {
            // A null formatter shows plain digits; only the stone branch replaces it with
            // STONE_FORMATTER.
            fractionPicker.setFormatter((NumberPicker.Formatter) null);
            separatorLabel.setText(".");
            metricLabel.setText(getResources().getString(R.string.kg));
        } else {
            if (UnitSystem.PN_IN.equals(metric)) {
                fractionPicker.setFormatter((NumberPicker.Formatter) null);
                separatorLabel.setText(".");
            } else {
                fractionPicker.setFormatter(PickerHelper.STONE_FORMATTER);
                separatorLabel.setText(getResources().getString(R.string.st));
            }
            metricLabel.setText(getResources().getString(R.string.lbs));
        }
        setValue(value);
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Принимает значение в фунтах и выставляет барабаны в выбранных единицах измерения.
     */
    public void setValue(double value) {
        int[] wf = {0, 0};
        if(UnitSystem.KG_CM.equals(metric)) {
            value = WeightConverter.lbsToKg(value);
            wf = WeightConverter.splitTenths(value);
        } else {
            if (UnitSystem.PN_IN.equals(metric)){
                wf = WeightConverter.splitTenths(value);
            } else {
                double[] stonesAndPounds = WeightConverter.lbsToStones(value);
                // The pound remainder maps to half-pound slots, rounding any leftover up: 3.5 lb
                // gives 6 + 1 = 7, and 3.2 lb also gives 7, shown as 3.5.
                int wholePounds = (int) Math.floor(stonesAndPounds[1]);
                wf[0] = (int) stonesAndPounds[0];
                wf[1] = wholePounds*2;
                if (stonesAndPounds[1] > wholePounds) {
                    wf[1] += 1;
                }
            }
        }
        wholePicker.setValue(wf[0]);
        fractionPicker.setValue(wf[1]);
    }

}
