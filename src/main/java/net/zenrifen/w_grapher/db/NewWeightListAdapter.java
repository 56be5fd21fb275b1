/*
 * Binds rows of a weight cursor to list rows, showing a friendly date, the weight in the chosen
 * unit, the comment, an optional BMI and the change from the following row. The constructor reads
 * the user's height once, so a height changed later is seen only by a new adapter. bindView peeks
 * at the next cursor row for the difference and then steps back. prettyDate picks a date format by
 * how far the entry lies from today.
 */
package net.zenrifen.w_grapher.db;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.zenrifen.w_grapher.Helper;
import net.zenrifen.w_grapher.R;
import net.zenrifen.widgets.DateUtils;
import net.zenrifen.widgets.Metrics;

public class NewWeightListAdapter extends CursorAdapter {

    /**
     * Caches the row's five TextViews so findViewById runs once per inflated view, not on every
     * bind.
     */
    public class ViewHolder {
        TextView date;
        TextView bmi;
        TextView comment;
        TextView weight;
        TextView diff;
    }

    /**
     * Squared height in metres, or -1 when no height is stored; bindView treats any value not
     * above zero as having no BMI.
     */
    private float userHeightSqr = -1;
    private final int metric;

    public NewWeightListAdapter(Context context, Cursor c, int metric) {
        super(context, c, 0);
        this.metric = metric;

        if (UserProperties.isHeight(context)) {
            // height in cm => height in metres, squared
            userHeightSqr = UserProperties.getHeight(context) / 100f;
            userHeightSqr *= userHeightSqr;// sqr
        }
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Recycled views already carry a holder in their tag, so this block runs only the first
        // time a view is bound.
        if (view.getTag() == null) {
            final ViewHolder viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.date = (TextView) view.findViewById(R.id.weight_row_date);
            viewHolder.bmi = (TextView) view.findViewById(R.id.weight_row_bmi);
            viewHolder.comment = (TextView) view.findViewById(R.id.weight_row_comment);
            viewHolder.weight = (TextView) view.findViewById(R.id.weight_row_weight);
            viewHolder.diff = (TextView) view.findViewById(R.id.weight_row_prev_weight);
        }

        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        try {
            //1: date
            String dateStr = cursor.getString(1);
            // Column 1 holds the date as yyyy-MM-dd text; if it fails to parse, the catch below
            // skips the rest of this row's binding.
            Date date = WeightTable.DATE_FORMAT.parse(dateStr);
            String dateText = prettyDate(date);
            viewHolder.date.setText(dateText);

            //3: weight
            double weight = cursor.getDouble(3);
            String weightStr = Helper.getWeightString(weight, metric);
            viewHolder.weight.setText(weightStr);

            //2: comment
            String comment = cursor.getString(2);
            viewHolder.comment.setText(comment);

            //2b: BMI, shown only when a height is set
            if (userHeightSqr > 0) {
                // The cursor weight goes through lbsToKg before being divided by the squared
                // height, so the stored weight is treated as pounds whatever display unit is
                // chosen.
                float bmiValue = (float) (Metrics.lbsToKg(weight) / userHeightSqr);
                viewHolder.bmi.setText(context.getString(R.string.bmi_label, bmiValue));
                viewHolder.bmi.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same with or without a BMI.
                viewHolder.bmi.setVisibility(View.INVISIBLE);
            }

            //4: diff to the next row's weight
            if (cursor.moveToNext()) {
                double prevWeight = cursor.getDouble(3);
                double diffWeight =  weight - prevWeight;
                String diffStr = Helper.getWeightString(diffWeight, metric, true);
                viewHolder.diff.setText(diffStr);
                cursor.moveToPrevious();
            } else {
                // The last row has no neighbour, so its diff is cleared rather than keeping text
                // from a recycled view.
                viewHolder.diff.setText("");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private String prettyDate(Date date) {
        String result;
        Date now = new Date();

        // The checks run in order: today, then a difference of 1 to 7 days with the weekday
        // format, then the same calendar year without the year shown, otherwise the full date.
        if (DateUtils.isToday(date)) {
            result = mContext.getString(R.string.today);
        } else {
            long dateDiff = DateUtils.getDateDiff(date, now, TimeUnit.DAYS);
            if (dateDiff > 0 && dateDiff <= 7) {
                result = WeightTable.THIS_WEEK_DATE_FORMAT.format(date);
            } else {
                // Both getYear values use the same 1900-based offset, so comparing them tests for
                // the same calendar year.
                if (date.getYear() == now.getYear()) {
                    result = WeightTable.THIS_YEAR_DATE_FORMAT.format(date);
                } else {
                    result = WeightTable.FULL_DATE_FORMAT.format(date);
                }
            }
        }
        return result;
    }
}
