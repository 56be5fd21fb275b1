/*
 * Builds TableActivity over weighings stored through the shared test base and flattens what it
 * shows into pipe-joined strings: rows turns each adapter row into date, weight, BMI and
 * difference, and changes joins the panel's title with its three changes. Each test first sets the
 * unit, height and weighings, then compares those strings, and one test also checks that a pause
 * and resume reads the table again.
 */
package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.dto.WeightEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** The table: one row per weighing, newest first, and the changes panel above it, in the user's unit. */
public class TableTest extends AppTest {

    @Test
    public void tableShowsWeighingsAndChanges() {
        // Metric 2 gives pounds, as the expected texts show; the BMI values come from height 180:
        // 176 lbs is about 79.8 kg, and 79.8 / 1.8² ≈ 24.6.
        UserProperties.setMetric(context, 2);
        UserProperties.setHeight(context, 180);
        // Weighings lie 50, 40, 10 and 0 days back: the 30-day change -4.0 is 176 against the 180
        // from 40 days back, and the 7-day -2.0 is 176 against the 178 from 10 days back.
        weigh(50, 182);
        weigh(40, 180);
        weigh(10, 178);
        weigh(0, 176);
        TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();

        List<String> rows = rows(table);
        assertEquals(4, rows.size());
        // date | weight | BMI | difference to the weighing before
        assertEquals("Today|176.0|BMI 24.6|-2.0", rows.get(0));
        // The dates of older rows depend on the day the test runs, so only the text after the
        // first pipe is compared; the oldest row has nothing before it, so its last field is
        // empty.
        assertEquals("178.0|BMI 24.9|-2.0", rows.get(1).substring(rows.get(1).indexOf('|') + 1));
        assertEquals("182.0|BMI 25.5|", rows.get(3).substring(rows.get(3).indexOf('|') + 1));
        // since the first weighing | 30 days | 7 days
        assertEquals("Weight change (lbs)|-6.0|-4.0|-2.0", changes(table));
    }

    @Test
    public void unitsAndMissingData() {
        // kg: -4 lbs total is -1.8 kg; no height, so no BMI
        weigh(40, 180);
        weigh(10, 178);
        weigh(0, 176);
        TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
        // -2 lbs is about -0.907 kg, shown as -0.9, and with no height set the BMI field is empty.
        assertEquals("Today|79.8||-0.9", rows(table).get(0));
        assertEquals("Weight change (kg)|-1.8|-1.8|-0.9", changes(table));

        // stones; a gain shows a plus
        UserProperties.setMetric(context, 3);
        weigh(0, 183);
        table = Robolectric.buildActivity(TableActivity.class).setup().get();
        // 183 lbs is 13 st 1 lb; the missing BMI leaves a double pipe, which replace collapses.
        // The week change is +5lb against 178, while the total and month changes are +3lb against
        // 180.
        assertEquals("Today|13st 1|+5lb", rows(table).get(0).replace("||", "|"));
        assertEquals("Weight change (st)|+3lb|+3lb|+5lb", changes(table));
        // a loss under a pound keeps its minus sign
        weigh(1, 183.4);
        // Yesterday's 183.4 against today's 183 is -0.4 lb, shown as a half pound that keeps its
        // minus sign.
        assertEquals("Today|13st 1|-½lb", rows(Robolectric.buildActivity(TableActivity.class).setup().get()).get(0).replace("||", "|"));
    }

    @Test
    public void singleWeighingHasNoChanges() {
        // within the last week the date shows its weekday
        WeightEntry entry = weigh(3, 176);
        ActivityController<TableActivity> controller = Robolectric.buildActivity(TableActivity.class).setup();
        TableActivity table = controller.get();
        List<String> rows = rows(table);
        assertEquals(1, rows.size());
        // SimpleDateFormat uses the default locale here, as the screen's date text is expected to;
        // with one weighing the BMI and difference fields stay empty.
        assertEquals(new SimpleDateFormat("EEE dd MMMM").format(entry.getDate()) + "|79.8||", rows.get(0));
        assertEquals("Weight change (kg)|---|---|---", changes(table));

        // coming back reads the table again and closes the cursor read before
        Cursor before = ((CursorAdapter) ((ListView) table.findViewById(R.id.listView)).getAdapter()).getCursor();
        // The cursor taken before the pause must be closed after the resume, and the rows read
        // afterwards must equal the earlier ones.
        controller.pause().resume();
        assertTrue(before.isClosed());
        assertEquals(rows, rows(table));
    }

    private static List<String> rows(TableActivity table) {
        // Idling first lets posted loading work finish before the adapter is read.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) table.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so every
            // row is read whether or not the list has shown it.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.weight_row_date) + "|" + text(row, R.id.weight_row_weight) + "|"
                    + (row.findViewById(R.id.weight_row_bmi).getVisibility() == View.VISIBLE ? text(row, R.id.weight_row_bmi) : "")
                    + "|" + text(row, R.id.weight_row_prev_weight));
        }
        return rows;
    }

    private static String changes(TableActivity table) {
        View panel = table.findViewById(R.id.weight_changes);
        return text(panel, R.id.weight_change_title) + "|" + text(panel, R.id.totalChange) + "|"
                + text(panel, R.id.monthChange) + "|" + text(panel, R.id.weekChange);
    }

    private static String text(View parent, int id) {
        // Throws if the id is missing from parent or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
