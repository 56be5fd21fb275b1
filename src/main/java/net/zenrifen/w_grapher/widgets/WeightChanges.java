/*
 * Three-row table showing how the weight has changed in total, over the last 30 days and over the
 * last 7 days, under a title that includes the unit. The constructor inflates the layout and fills
 * it at once, and update() can be called again to refresh it. getDeltaTexts does the calculation
 * and formatting, so it can also be used without this view.
 */
package net.zenrifen.w_grapher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TextView;

import net.zenrifen.w_grapher.Helper;
import net.zenrifen.w_grapher.R;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.db.dto.WeightEntry;

public class WeightChanges extends TableLayout {

    private TextView totalChange;
    private TextView monthChange;
    private TextView weekChange;
    private TextView weight_change_title;
    private final Context context;

    public WeightChanges(Context context) {
        this(context, null);
    }

    public WeightChanges(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Gives the columns equal share of the width.
        setStretchAllColumns(true);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.weight_changes, this);
        totalChange = (TextView) findViewById(R.id.totalChange);
        monthChange = (TextView) findViewById(R.id.monthChange);
        weekChange = (TextView) findViewById(R.id.weekChange);
        weight_change_title = (TextView) findViewById(R.id.weight_change_title);
        // Runs during construction, so the values appear as soon as the view is inflated.
        update();
    }

    public void update() {
        String[] texts = getDeltaTexts(context);
        weight_change_title.setText(texts[0]);
        totalChange.setText(texts[1]);
        monthChange.setText(texts[2]);
        weekChange.setText(texts[3]);
    }

    /**
     * The title with its unit, then the total, month and week changes.
     */
    public static String[] getDeltaTexts(Context context) {
        final int metric = UserProperties.getMetric(context);
        String weightChangeTitle = context.getString(R.string.weight_change);
        // 1 appends kg, 2 lbs and 3 st. Any other value leaves the title without a unit.
        switch (metric) {
            case 1:
                weightChangeTitle += " (" + context.getString(R.string.kg) + ")";
                break;
            case 2:
                weightChangeTitle += " (" + context.getString(R.string.lbs) + ")";
                break;
            case 3:
                weightChangeTitle += " (" + context.getString(R.string.st) + ")";
                break;
        }

        WeightTable weightTable = WeightTable.getInstance(context);
        WeightEntry firstWeight = weightTable.getFirstWeight();
        WeightEntry currentWeight = weightTable.getLastWeight();
        WeightEntry weight30DayAgo = weightTable.getWeight30DaysAgo();
        WeightEntry weight7DayAgo = weightTable.getWeight7DaysAgo();

        // With no records, or when the first entry equals the last (for example, a single record),
        // every value is a dash placeholder.
        if (firstWeight == null || firstWeight.equals(currentWeight)) {
            return new String[]{weightChangeTitle, "---", "---", "---"};
        }

        // Each change is current minus earlier, so a negative value means a loss. For example,
        // first 80.0 and current 78.5 give -1.5.
        double totalDelta = currentWeight.getWeight() - firstWeight.getWeight();
        double monthDelta = currentWeight.getWeight() - weight30DayAgo.getWeight();
        double weekDelta = currentWeight.getWeight() - weight7DayAgo.getWeight();

        // All three changes are formatted the same way, using the selected metric and the same
        // flag passed to Helper.getWeightString.
        String totalDeltaStr = Helper.getWeightString(totalDelta, metric, true);
        String monthDeltaStr = Helper.getWeightString(monthDelta, metric, true);
        String weekDeltaStr = Helper.getWeightString(weekDelta, metric, true);

        return new String[]{weightChangeTitle, totalDeltaStr, monthDeltaStr, weekDeltaStr};
    }
}
