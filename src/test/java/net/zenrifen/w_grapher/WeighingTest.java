/*
 * Drives the details screen through the ways a user reaches it, the main screen's add button, a
 * tap on a table row and a tap on the chart's marker, and then sets the pickers, the comment
 * dialog and the date dialog by clicking views. After done, cancel or delete, each test checks the
 * toast, the screen started next and what WeightTable holds. addFromMain and openRow hand the
 * started intent to open, which builds DetailsActivity from it; done and next then read the screen
 * the details activity started. Each helper that clicks a dialog button idles the main looper, so
 * work the click posts runs before the checks.
 */
package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import net.zenrifen.w_grapher.db.BaseTable;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.db.dto.WeightEntry;
import net.zenrifen.w_grapher.widgets.WMarkerView;
import net.zenrifen.widgets.Metrics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Adding a weighing from the main screen, and editing or deleting one opened from the table or the chart. */
public class WeighingTest extends AppTest {

    @Test
    public void addWeighingFromMainScreen() {
        weigh(3, 180);
        DetailsActivity details = addFromMain();
        assertEquals(View.GONE, details.findViewById(R.id.deleteButton).getVisibility());
        // a new weighing starts from the last one: 180 lbs is 81.6 kg
        assertEquals("81.6 kg", shown(details));
        // With kilograms the pickers hold whole kilograms and tenths, so 80 and 5 make 80.5 kg,
        // which the check below expects stored in pounds through Metrics.kgToLbs.
        pick(details, 80, 5);
        comment(details, "after run");

        assertEquals("MainActivity", done(details));
        assertEquals("Weight saved", ShadowToast.getTextOfLatestToast());
        // The weighing from three days back plus the one saved today.
        assertEquals(2, count());
        WeightEntry today = table().getWeightByDate(new Date());
        assertEquals(Metrics.kgToLbs(80.5), today.getWeight(), 0.001);
        assertEquals("after run", today.getComment());
    }

    @Test
    public void oneWeighingPerDate() {
        WeightEntry old = weigh(3, 180);
        weigh(1, 178);
        // a new weighing dated on a day that has one replaces it
        DetailsActivity details = addFromMain();
        // The chosen date is that of the weighing from three days back, so the save changes it in
        // place: the count stays 2 and the toast says updated.
        pickDate(details, 3);
        pick(details, 70, 0);
        done(details);
        assertEquals("Weight updated", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count());
        assertEquals(Metrics.kgToLbs(70), stored(old).getWeight(), 0.001);

        // an edited weighing moved onto another's day takes its place
        details = openRow(1);
        pickDate(details, 1);
        done(details);
        assertEquals(1, count());
        assertEquals(Metrics.kgToLbs(70), table().getLastWeight().getWeight(), 0.001);
    }

    @Test
    public void pickersFollowTheUnit() {
        // In stones the second picker counts half pounds: 12 st 7 is 168 + 3.5 = 171.5 lbs, and 12
        // and 8 give 168 + 4 = 172 lbs.
        weigh(2, 171.5);
        UserProperties.setMetric(context, 3);
        // stones with pounds in halves: 7 is 3½ lb
        DetailsActivity details = addFromMain();
        assertEquals("12st7 lbs", shown(details));
        pick(details, 12, 8);
        done(details);
        assertEquals(172.0, table().getWeightByDate(new Date()).getWeight(), 0.001);

        UserProperties.setMetric(context, 2);
        // In pounds the same 172 shows as whole pounds and tenths.
        assertEquals("172.0 lbs", shown(addFromMain()));
    }

    @Test
    public void editWeighingFromTableRow() {
        // an aim is set, but a change on an earlier day has no result screen
        UserProperties.setAim(context, 170);
        WeightEntry old = weigh(5, 180);
        weigh(1, 178);
        // Row 1 is the weighing from five days back, 180 lbs, which shows as 81.6 kg.
        DetailsActivity details = openRow(1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.deleteButton).getVisibility());
        assertEquals("81.6 kg", shown(details));
        pick(details, 79, 0);
        comment(details, "new scale");

        // Even with an aim set, done leads back to the table here, not to the result screen.
        assertEquals("TableActivity", done(details));
        assertEquals("Weight updated", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count());
        assertEquals(Metrics.kgToLbs(79), stored(old).getWeight(), 0.001);
        assertEquals("new scale", stored(old).getComment());
        // The newer weighing of 178 is left as it was.
        assertEquals(178, table().getLastWeight().getWeight(), 0.001);
    }

    @Test
    public void editWeighingFromChartMarker() throws ReflectiveOperationException {
        weigh(5, 180);
        weigh(1, 178);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LineChart chart = (LineChart) main.findViewById(R.id.chart);
        assertTrue(await(() -> chart.getVisibility() == View.VISIBLE));
        // a tap on the line shows the marker of the nearest weighing; a tap on the marker opens it
        tap(chart, chart.getWidth() / 2f, chart.getHeight() / 2f);
        // The chart is drawn onto an off-screen bitmap before the marker's last position is read,
        // so the next tap aims at where the marker was drawn.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // markerView is private to MainActivity, so reflection fetches the instance the chart
        // uses; renaming the field makes this throw NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField("markerView");
        field.setAccessible(true);
        WMarkerView marker = (WMarkerView) field.get(main);
        // The one-pixel offset puts the tap just inside the marker's corner.
        tap(chart, marker.getLastX() + 1, marker.getLastY() + 1);
        DetailsActivity details = open(main);
        // the date button draws the weighing's date
        assertEquals(BaseTable.FULL_DATE_FORMAT.format(marker.getDate()), buttonText(details.findViewById(R.id.buttonDate)));

        // the comment is ended with the keyboard's Done key
        details.findViewById(R.id.commentButton).performClick();
        EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.textPicker);
        edit.setText("from chart");
        // Sending the field's own IME action id stands for the keyboard's Done key, so the dialog
        // must close without its buttons.
        edit.onEditorAction(edit.getImeActionId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("MainActivity", done(details));
        assertEquals(2, count());
        assertEquals("from chart", table().getWeightByDate(marker.getDate()).getComment());
    }

    @Test
    public void deleteAsksFirst() {
        weigh(5, 180);
        weigh(1, 178);
        DetailsActivity details = openRow(0);
        // The negative button leaves both weighings in place.
        AlertDialog ask = delete(details, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Delete this weighing?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals(2, count());

        // Row 0 is the newest weighing, 178, so 180 is what remains.
        delete(details, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Weight deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("TableActivity", next(details));
        assertEquals(1, count());
        assertEquals(180, table().getLastWeight().getWeight(), 0.001);
    }

    @Test
    public void cancelKeepsStoredWeighing() {
        WeightEntry old = weigh(5, 180);
        weigh(1, 178);
        DetailsActivity details = openRow(1);
        pick(details, 70, 0);
        comment(details, "typo");
        pickDate(details, 4);
        // Cancel after a changed weight, comment and date.
        details.findViewById(R.id.cancelButton).performClick();
        // the fields show the stored weight again, and done no longer saves
        assertEquals("81.6 kg", shown(details));
        // Done starts no screen at once; the move to the table only shows after 500 ms of posted
        // work run on the main looper.
        assertNull(done(details));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("TableActivity", next(details));
        assertEquals(2, count());
        assertEquals(180, stored(old).getWeight(), 0.001);
        // The stored comment is still empty, so the "typo" comment was not kept.
        assertEquals("", stored(old).getComment());
    }

    private WeightTable table() {
        return WeightTable.getInstance(context);
    }

    private long count() {
        // This returns a long, so the checks use the long overload of assertEquals.
        return table().getWeightsListCount();
    }

    private WeightEntry stored(WeightEntry weighing) {
        // Looks up by the weighing's date, so it shows edits made after weigh returned.
        return table().getWeightByDate(weighing.getDate());
    }

    private DetailsActivity addFromMain() {
        // A fresh main screen is built on each call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.addWeight).performClick();
        return open(main);
    }

    /** Opens the table's row at the position (newest first) as the user taps it. */
    private DetailsActivity openRow(int position) {
        TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
        // Idling first fills the list, so the row exists when it is clicked; performItemClick
        // reports whether a click listener ran.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf((ListView) table.findViewById(R.id.listView)).performItemClick(position));
        return open(table);
    }

    private static DetailsActivity open(Activity from) {
        // The started intent is handed to DetailsActivity unchanged, so whatever it carries
        // reaches the details screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /** The simple name of the screen the activity started last, or null. */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The regex strips everything up to the last dot: "net.zenrifen.w_grapher.TableActivity"
        // becomes "TableActivity".
        return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private static String done(Activity details) {
        details.findViewById(R.id.doneButton).performClick();
        return next(details);
    }

    private static AlertDialog delete(Activity details, int button) {
        details.findViewById(R.id.deleteButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return ask;
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make one tap; idling then runs what the
        // tap posts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Values go straight into the two pickers; their meaning (tenths, or half pounds in stones)
     * depends on the unit setting.
     */
    private static void pick(Activity details, int whole, int part) {
        ((NumberPicker) details.findViewById(R.id.weightPicker1)).setValue(whole);
        ((NumberPicker) details.findViewById(R.id.weightPicker2)).setValue(part);
    }

    /** The weight as the pickers hold it, with separator and unit. */
    private static String shown(Activity details) {
        // For example 81, ".", 6, a space and "kg" give "81.6 kg"; in stones, 12, "st", 7 and
        // "lbs" give "12st7 lbs".
        return ((NumberPicker) details.findViewById(R.id.weightPicker1)).getValue()
                + ((TextView) details.findViewById(R.id.weightSeparator)).getText().toString()
                + ((NumberPicker) details.findViewById(R.id.weightPicker2)).getValue() + " "
                + ((TextView) details.findViewById(R.id.metricLabel)).getText();
    }

    private static void comment(Activity details, String text) {
        details.findViewById(R.id.commentButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textPicker)).setText(text);
        // The positive button keeps the typed text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickDate(Activity details, int daysAgo) {
        details.findViewById(R.id.buttonDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Counts back from the current day; updateDate takes Calendar's zero-based month, which
        // DatePickerDialog uses as well.
        day.add(Calendar.DATE, -daysAgo);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
