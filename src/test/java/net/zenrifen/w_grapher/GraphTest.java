/*
 * Exercises MainActivity's chart, marker, saved zoom and BMI panel under Robolectric, after
 * storing weighings through AppTest's weigh with a day offset and a weight. Weights are given in
 * pounds: 180 plots as 81.6 kg by default. Each screen is opened or reopened through helpers that
 * wait until the chart is visible, because the chart data loads after setup. Taps and pinches are
 * built as raw MotionEvents and sent to the chart. The chart's axis, limit lines and touch matrix
 * are then read back.
 */
package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import net.zenrifen.w_grapher.db.BaseTable;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.widgets.WMarkerView;
import net.zenrifen.widgets.panels.LinearExpandablePanel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The graph of the weighings on MainActivity, its marker and saved viewport, and the BMI panel. */
public class GraphTest extends AppTest {

    @Test
    public void graphShowsWeighingsAndTappedOneOpensInDetails() {
        // This weighing is three days ago at 180 lb, which is 81.6 kg.
        weigh(3, 180);
        weigh(1, 176);
        // An aim of 170 lb is 77.11 kg, and 79.8 minus 77.1 gives the 2.7 kg in the label.
        UserProperties.setAim(context, 170);
        ActivityController<MainActivity> main = open();
        LineChart chart = chart(main);

        // One x label per day, two before the first weighing and one after the last.
        List<String> days = new ArrayList<>();
        // Five days ago through today gives six labels. The weighing three days ago lands on index
        // 2 and the one a day ago on index 4.
        for (int d = 5; d >= 0; d--) days.add(BaseTable.SHORT_DATE_FORMAT.format(daysAgo(d)));
        assertEquals(days, chart.getData().getXVals());
        List<Entry> points = chart.getData().getDataSets().get(0).getYVals();
        assertEquals(81.6f, points.get(0).getVal(), 0f);
        assertEquals(2, points.get(0).getXIndex());
        assertEquals(79.8f, points.get(1).getVal(), 0f);
        assertEquals(4, points.get(1).getXIndex());
        // Both ends are multiples of ten, enclosing the aim at 77.1 and the points from 79.8 to
        // 81.6.
        assertAxis(chart, 70, 90);
        assertAim(chart, 77.11f, "Aim 77.1 kg, 2.7 kg to go");

        // A tap on the last point shows its marker; a tap on the marker opens that weighing.
        float[] p = pixel(chart, points.get(1));
        tap(chart, p[0], p[1]);
        // The chart is drawn after the tap so the highlighted point's marker is rendered, and its
        // texts and drawn position are read next.
        draw(chart);
        WMarkerView marker = (WMarkerView) chart.getMarkerView();
        assertEquals("79.8", ((TextView) marker.findViewById(R.id.markerWeight)).getText().toString());
        assertEquals("kg", ((TextView) marker.findViewById(R.id.metricLabel)).getText().toString());
        // where the marker was drawn
        tap(chart, marker.getLastX() + marker.getWidth() / 2f, marker.getLastY() + marker.getHeight() / 2f);
        Intent details = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The date travels as milliseconds. Looking it up returns the 176 lb weighing, which
        // proves the tapped point is the one opened.
        long date = details.getLongExtra(DetailsActivity.WEIGHT_ENTITY_DATE, -1);
        assertEquals(176, WeightTable.getInstance(context).getWeightByDate(new Date(date)).getWeight(), 0);
    }

    @Test
    public void poundsAndStonesPlotPoundsWithTheirLabels() {
        weigh(3, 180);
        weigh(1, 176);
        UserProperties.setAim(context, 170);
        // The labels below show that metric 2 is pounds and metric 3 is stones. The plotted values
        // stay in pounds for both.
        UserProperties.setMetric(context, 2);
        ActivityController<MainActivity> main = open();
        LineDataSet line = chart(main).getData().getDataSets().get(0);
        assertEquals(180f, line.getYVals().get(0).getVal(), 0f);
        assertEquals(176f, line.getYVals().get(1).getVal(), 0f);
        // Pounds format with one decimal.
        assertEquals("176.0", line.getValueFormatter().getFormattedValue(176f, line.getYVals().get(1), 0, null));
        // 9 lb of room each side, snapped outwards: 161 to 160, 189 to 190
        assertAxis(chart(main), 160, 190);
        // 176 minus 170 gives 6.0 lbs to go.
        assertAim(chart(main), 170, "Aim 170.0 lbs, 6.0 lbs to go");

        // The unit changed elsewhere: back on the graph, the same pounds read as stones, and the
        // aim line is replaced, not added.
        UserProperties.setMetric(context, 3);
        // The unit is only picked up again once the screen resumes.
        reopen(main);
        LineChart chart = chart(main);
        line = chart.getData().getDataSets().get(0);
        assertEquals(176f, line.getYVals().get(1).getVal(), 0f);
        // 176 lb is 12 stone (168 lb) plus 8 lb.
        assertEquals("12st 8", line.getValueFormatter().getFormattedValue(176f, line.getYVals().get(1), 0, null));
        // The axis labels use stones as well: 170 lb is 168 plus 2.
        assertEquals("12st 2", chart.getAxisLeft().getValueFormatter().getFormattedValue(170f, chart.getAxisLeft()));
        assertAxis(chart, 160, 190);
        // assertAim demands exactly one limit line, so the aim line was swapped out on reload.
        assertAim(chart, 170, "Aim 12st 2, 6lb to go");
    }

    @Test
    public void withoutWeighingsTheAimShowsAloneAndGoesWithTheAim() {
        UserProperties.setAim(context, 170);
        ActivityController<MainActivity> main = open();
        LineChart chart = chart(main);
        // With no weighings the data set is empty, the axis runs from zero to 100, and the aim
        // label has no distance to go.
        assertTrue(chart.getData().getDataSets().get(0).getYVals().isEmpty());
        assertTrue(chart.getAxisLeft().isStartAtZeroEnabled());
        assertEquals(100f, chart.getAxisLeft().getAxisMaxValue(), 0f);
        assertAim(chart, 77.11f, "Aim 77.1 kg");

        UserProperties.deleteAim(context);
        reopen(main);
        // The same chart object is reused, and it has no limit line once the aim is deleted.
        assertTrue(chart.getAxisLeft().getLimitLines().isEmpty());
    }

    @Test
    public void zoomIsKeptAcrossVisitsAndFollowsANewDay() {
        // Weighings at 30, 28, and so on down to 12 days ago, weighing 180 down to 171 lb. With
        // two padding days, 30 days ago is index 2 and 12 days ago is index 20.
        for (int i = 0; i < 10; i++) weigh(30 - 2 * i, 180 - i); // x indexes 2 to 20
        ActivityController<MainActivity> main = open();
        // Spreading the fingers from 200 to 320 px about x 170 asks for roughly 1.6 times the
        // zoom.
        pinch(chart(main), 170, 200, 320);
        float scale = values(chart(main))[Matrix.MSCALE_X];
        assertTrue(scale > 1.2f);
        // The assertion after this shows the viewport is stored once the main looper has run 600
        // ms on.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(UserProperties.isGraphStateSaved(context));
        // Destroying the screen makes the next open a fresh activity that can only get the zoom
        // from stored state.
        main.pause().stop().destroy();

        // Back on the graph: the same zoom, scrolled to the last weighing.
        ActivityController<MainActivity> again = open();
        LineChart chart = chart(again);
        float width = chart.getViewPortHandler().getContentRect().width();
        assertEquals(scale, values(chart)[Matrix.MSCALE_X], 0.001f);
        // A translation of minus width times (scale minus 1) aligns the content's right end with
        // the viewport's. For example, scale 1.6 on 1000 px gives minus 600.
        assertEquals(-width * (scale - 1), values(chart)[Matrix.MTRANS_X], 0.5f);

        // A weighing today (x index 32) widens the zoom by 32 / 20, so as many days show.
        again.pause();
        // The weighing is added while paused so that resume reloads the graph with it.
        weigh(0, 170);
        again.resume();
        assertTrue(await(() -> chart.getVisibility() == View.VISIBLE));
        // Today becomes index 32 where the last was 20, so the scale is multiplied by 32 / 20. For
        // example, 1.5 becomes 2.4.
        assertEquals(scale * 32 / 20, values(chart)[Matrix.MSCALE_X], 0.001f);
        assertEquals(-width * (scale * 32 / 20 - 1), values(chart)[Matrix.MTRANS_X], 0.5f);
    }

    @Test
    public void bmiPanelShowsValueAndCategoryOfTheLastWeighing() {
        UserProperties.setHeight(context, 180);
        // The panel uses only the latest weighing, so this earlier 190 lb one has no effect.
        weigh(3, 190);
        // 176 lb is 79.8 kg, and 79.8 divided by 3.24 m² gives 24.6.
        weigh(1, 176); // 79.8 kg / 1.8 m squared
        ActivityController<MainActivity> main = open();
        MainActivity activity = main.get();
        LinearExpandablePanel panel = (LinearExpandablePanel) activity.findViewById(R.id.bmiContainer);
        TextView result = (TextView) activity.findViewById(R.id.bmiResult);
        assertEquals("24.6", text(activity, R.id.bmiLabel));
        assertEquals("Healthy weight", result.getText().toString());

        // Collapsed, only the bar shows; a tap on it opens the panel to the category.
        assertTrue(panel.getHeight() <= result.getTop());
        activity.findViewById(R.id.bmi).performClick();
        // The panel's expand animation is run to its end here before the heights are compared.
        finishAnimation(panel);
        assertTrue(panel.getHeight() >= result.getBottom());
        activity.findViewById(R.id.changeHeight).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("ACTIVATE_HEIGHT", false));

        // Leaving the screen folds the panel again.
        main.pause();
        // The panel collapses on pause.
        assertTrue(panel.isCollapsed());

        // A second weighing on the same day replaces the first: 200 lb is 90.7 kg, giving a BMI of
        // 28.0.
        weigh(1, 200); // the last weighing corrected: 90.7 kg
        main.resume();
        assertEquals("28.0", text(activity, R.id.bmiLabel));
        assertEquals("Overweight", result.getText().toString());
        // A weighing today at 120 lb (54.4 kg) becomes the latest, giving a BMI of 16.8.
        weigh(0, 120); // 54.4 kg
        reopen(main);
        assertEquals("16.8", text(activity, R.id.bmiLabel));
        assertEquals("Underweight", result.getText().toString());
    }

    @Test
    public void bmiPanelAsksForHeightThenForFirstWeighing() {
        ActivityController<MainActivity> main = open();
        MainActivity activity = main.get();
        // Without a height the BMI shows a placeholder and the change-height control is hidden.
        // Tapping the message asks for the height instead.
        assertEquals("--.-", text(activity, R.id.bmiLabel));
        assertEquals(View.GONE, activity.findViewById(R.id.changeHeight).getVisibility());
        assertEquals("Enter your height to see your BMI", text(activity, R.id.bmiResult));
        activity.findViewById(R.id.bmiResult).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("ACTIVATE_HEIGHT", false));

        UserProperties.setHeight(context, 180);
        reopen(main);
        assertEquals("--.-", text(activity, R.id.bmiLabel));
        assertEquals("Add your first weighing to see your BMI", text(activity, R.id.bmiResult));
        activity.findViewById(R.id.bmiResult).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The default of -1 comes back, so no date extra is sent and the details screen opens a
        // new weighing.
        assertEquals(-1, details.getLongExtra(DetailsActivity.WEIGHT_ENTITY_DATE, -1));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the view's running animation to its end, as the screen's frames would. */
    private static void finishAnimation(View v) {
        Animation animation = v.getAnimation();
        // The start is moved to time 0 so the current animation time counts as elapsed from then.
        // One getTransformation call can then carry the animation to its end.
        animation.setStartTime(0);
        animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        // Idling the looper runs whatever the animation's end posted.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Used only for the expected x labels, stepping back whole 24-hour days from now.
     */
    private static Date daysAgo(int days) {
        return new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
    }

    private ActivityController<MainActivity> open() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs the lifecycle up to resume, but the chart only turns visible once its data
        // has loaded.
        assertTrue(await(() -> chart(main).getVisibility() == View.VISIBLE));
        return main;
    }

    /** Leaves the screen and comes back to it, waiting for the graph to load again. */
    private static void reopen(ActivityController<MainActivity> main) {
        main.pause().resume();
        assertTrue(await(() -> chart(main).getVisibility() == View.VISIBLE));
    }

    private static LineChart chart(ActivityController<MainActivity> main) {
        return (LineChart) main.get().findViewById(R.id.chart);
    }

    private static void assertAxis(LineChart chart, float min, float max) {
        YAxis axis = chart.getAxisLeft();
        // No tolerance is allowed: the axis ends must match exactly.
        assertEquals(min, axis.getAxisMinValue(), 0f);
        assertEquals(max, axis.getAxisMaxValue(), 0f);
    }

    private static void assertAim(LineChart chart, float limit, String label) {
        List<LimitLine> lines = chart.getAxisLeft().getLimitLines();
        assertEquals(1, lines.size());
        // A tolerance of 0.01 lets 77.11 match 170 lb converted to kilograms.
        assertEquals(limit, lines.get(0).getLimit(), 0.01f);
        assertEquals(label, lines.get(0).getLabel());
    }

    /** Where the point is drawn on the fresh (not zoomed) chart. */
    private static float[] pixel(LineChart chart, Entry e) {
        RectF c = chart.getViewPortHandler().getContentRect();
        YAxis axis = chart.getAxisLeft();
        // The x position is linear in the index across size minus 1 gaps. For example, index 4 of
        // 6 labels sits 4/5 of the way along the content.
        float x = c.left + c.width() * e.getXIndex() / (chart.getData().getXVals().size() - 1);
        // Screen y grows downwards, so the value's fraction of the axis range is measured up from
        // the content's bottom.
        float y = c.bottom - c.height() * (e.getVal() - axis.getAxisMinValue()) / (axis.getAxisMaxValue() - axis.getAxisMinValue());
        return new float[] { x, y };
    }

    /** Draws the chart as the screen does after a change. */
    private static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static float[] values(LineChart chart) {
        // The touch matrix holds the user's zoom and scroll. MSCALE_X is the zoom and MTRANS_X the
        // scroll offset.
        float[] v = new float[9];
        chart.getViewPortHandler().getMatrixTouch().getValues(v);
        return v;
    }

    /** Two fingers spreading sideways across the chart, about x = cx, from one span to the other. */
    private static void pinch(View v, float cx, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        // Pointer index 1 is shifted into the action bits, so the pointer-down and pointer-up
        // actions refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger goes down alone at the left end of the starting span.
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, cx - from / 2, y));
        for (int i = 0; i <= 4; i++) {
            // Five steps spread the span from 200 to 320 in equal parts. Step 0 is the second
            // finger going down at the starting span.
            float s = from + (to - from) * i / 4;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(touch(t, t + 10 + 20 * i, action, cx - s / 2, y, cx + s / 2, y));
        }
        // The second finger lifts first, then the first finger, both at the final span.
        v.dispatchTouchEvent(touch(t, t + 100, MotionEvent.ACTION_POINTER_UP | second, cx - to / 2, y, cx + to / 2, y));
        v.dispatchTouchEvent(touch(t, t + 110, MotionEvent.ACTION_UP, cx - to / 2, y));
    }

    private static void tap(View v, float x, float y) {
        // Down and up 50 ms apart at the same spot, with one shared down time.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, x, y));
        v.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, x, y));
    }

    private static MotionEvent touch(long down, long t, int action, float... xy) {
        // The coordinates come in x, y pairs, one pair for each pointer.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes, which matches the index encoded in the pointer
            // actions.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The remaining arguments are zero meta and button state, unit precision, device 0, no
        // edge flags, a touchscreen source and no flags.
        return MotionEvent.obtain(down, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
