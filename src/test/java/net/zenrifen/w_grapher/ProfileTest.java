/*
 * Tests the profile screen by driving its pickers, title buttons and checkboxes the way a user
 * would, then checking the titles, the picker values and what UserProperties holds. The aim is
 * stored in pounds and the height in centimetres. The unit checkboxes only change how those values
 * are shown, while Done and Cancel decide whether picker edits reach storage. The theme tests also
 * keep TableActivity and MainActivity paused in the old theme, to show that each one restarts when
 * it resumes. Every screen is opened and then the main looper is idled, so that posted layout and
 * title work has run before any assertion.
 */
package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;

import com.github.mikephil.charting.charts.LineChart;

import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.widgets.Metrics;
import net.zenrifen.widgets.panels.Expandable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The profile screen: unit system, aim and height, save and cancel, and the themes. */
public class ProfileTest extends AppTest {

    /**
     * In metric, aimPicker1 holds whole kilograms and aimPicker2 tenths, so 72 and 5 give 72.5 kg.
     * The height is read from heightPicker1 in centimetres.
     */
    @Test
    public void setAimAndHeightThenSwitchUnits() throws Exception {
        UserActivity user = open();
        user.findViewById(R.id.aimTitle).performClick();
        scroll(user, R.id.aimPicker1, 72);
        scroll(user, R.id.aimPicker2, 5);
        user.findViewById(R.id.heightTitle).performClick();
        scroll(user, R.id.heightPicker1, 180);
        assertEquals("My aim: 72.5 kg|My height: 180 cm", titles(user));

        // Done stores the aim in pounds, which is why the check converts it back with lbsToKg
        // before comparing it with 72.5 kg.
        user.findViewById(R.id.aimDoneButton).performClick();
        assertEquals("Profile saved", ShadowToast.getTextOfLatestToast());
        assertEquals(72.5, Metrics.lbsToKg(UserProperties.getAim(context)), 0.001);
        assertEquals(180, UserProperties.getHeight(context), 0.001);

        // The pounds checkbox stores metric mode 2. 72.5 kg is about 159.8 lbs, so the pickers
        // become 159 and 8 tenths. 180 cm is about 70.9 in, which rounds to 5 ft 11 in on
        // heightPicker0 and heightPicker1.
        user.findViewById(R.id.imperialCheckBox).performClick();
        assertEquals(2, UserProperties.getMetric(context));
        assertEquals("My aim: 159.8 lbs|My height: 5 ft 11 in", titles(user));
        assertEquals("159 8 5 11", pickers(user));

        // In mode 3 (stones), 159.8 lbs is 11 st 5.8 lbs. aimPicker2 then counts half pounds, so
        // 11 means 5½ lbs, which matches the title's "11st 5½".
        user.findViewById(R.id.imperialStCheckBox).performClick();
        assertEquals(3, UserProperties.getMetric(context));
        assertEquals("My aim: 11st 5½|My height: 5 ft 11 in", titles(user));
        assertEquals("11 11 5 11", pickers(user));

        // a unit switch changes only what is shown: the stored aim and height stay
        assertEquals(72.5, Metrics.lbsToKg(UserProperties.getAim(context)), 0.001);
        assertEquals(180, UserProperties.getHeight(context), 0.001);
    }

    /**
     * Opening in mode 3 with nothing stored leaves both titles bare. Picking 11 stones and 7 half
     * pounds gives 11 × 14 + 3.5 = 157.5 lbs. Picking 5 ft 10 in gives 70 × 2.54 = 177.8 cm.
     */
    @Test
    public void stonesAndFeetAreStoredAsPoundsAndCentimetres() throws Exception {
        UserProperties.setMetric(context, 3);
        UserActivity user = open();
        assertEquals("My aim|My height", titles(user));
        user.findViewById(R.id.aimTitle).performClick();
        scroll(user, R.id.aimPicker1, 11);
        scroll(user, R.id.aimPicker2, 7);
        user.findViewById(R.id.heightTitle).performClick();
        scroll(user, R.id.heightPicker0, 5);
        scroll(user, R.id.heightPicker1, 10);
        assertEquals("My aim: 11st 3½|My height: 5 ft 10 in", titles(user));
        user.findViewById(R.id.aimDoneButton).performClick();
        assertEquals(157.5, UserProperties.getAim(context), 0.001);
        assertEquals(177.8, UserProperties.getHeight(context), 0.001);
    }

    /**
     * Only the height is picked. Done stores it, leaves no aim, collapses the height panel and
     * starts no other screen.
     */
    @Test
    public void heightWithoutAimIsSavedAndTheScreenStays() throws Exception {
        // the BMI's "add your height" link opens the profile with the height panel open
        Intent intent = new Intent(context, UserActivity.class).putExtra(UserActivity.ACTIVATE_HEIGHT, true);
        UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Expandable heightPanel = (Expandable) user.findViewById(R.id.heightContainer);
        assertFalse(heightPanel.isCollapsed());
        scroll(user, R.id.heightPicker1, 175);
        user.findViewById(R.id.aimDoneButton).performClick();
        assertEquals(175, UserProperties.getHeight(context), 0.001);
        assertFalse(UserProperties.isAim(context));
        assertEquals("My aim|My height: 175 cm", titles(user));
        assertTrue(heightPanel.isCollapsed());
        assertNull(shadowOf(user).getNextStartedActivity());

        // with no aim the aim title stays empty in another unit
        user.findViewById(R.id.imperialCheckBox).performClick();
        assertEquals("My aim|My height: 5 ft 9 in", titles(user));
    }

    @Test
    public void cancelLeavesTheStoredProfile() throws Exception {
        // Stored 160 lbs is about 72.57 kg, which shows as 72.6 kg. The pickers are then edited
        // away from it before Cancel.
        UserProperties.setAim(context, 160);
        UserProperties.setHeight(context, 170);
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity user = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals("My aim: 72.6 kg|My height: 170 cm", titles(user));
        user.findViewById(R.id.aimTitle).performClick();
        scroll(user, R.id.aimPicker1, 80);
        user.findViewById(R.id.heightTitle).performClick();
        scroll(user, R.id.heightPicker1, 190);

        // Cancel puts the titles and pickers back to the stored values: 72 and 6 tenths,
        // heightPicker0 at 0 in metric, and 170 cm. Only after the 400 ms idle has MainActivity
        // been started.
        user.findViewById(R.id.cancelButton).performClick();
        assertEquals("My aim: 72.6 kg|My height: 170 cm", titles(user));
        assertEquals("72 6 0 170", pickers(user));
        assertEquals(160, UserProperties.getAim(context), 0.001);
        assertEquals(170, UserProperties.getHeight(context), 0.001);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());

        // back on the screen the cancelled edits are gone: no Done, and leaving saves nothing
        controller.pause().resume();
        assertEquals(View.INVISIBLE, user.findViewById(R.id.aimDoneButton).getVisibility());
        ShadowToast.reset();
        user.findViewById(R.id.settingsButton).performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * The table and graph screens are built and paused before the theme changes, so they still run
     * in the first theme when it switches.
     */
    @Test
    public void choosingAThemeRestartsTheScreensInIt() {
        weigh(1, 180);
        ActivityController<TableActivity> table = Robolectric.buildActivity(TableActivity.class).setup().pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        UserActivity user = open();
        assertTrue(selected(user, R.id.theme_1));
        assertFalse(selected(user, R.id.theme_3));

        // Picking a new theme stores its style, finishes this screen and starts a new one carrying
        // ACTIVATE_THEME. The rebuilt screen resolves the new title colour, marks theme 3 as
        // selected and opens with the theme panel expanded.
        user.findViewById(R.id.theme_3).performClick();
        assertEquals(R.style.AppTheme3, UserProperties.getTheme(context));
        assertTrue(user.isFinishing());
        Intent next = shadowOf(user).getNextStartedActivity();
        assertTrue(next.getBooleanExtra(UserActivity.ACTIVATE_THEME, false));
        UserActivity again = Robolectric.buildActivity(UserActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(color(R.color.theme3_title), titleColor(again));
        assertTrue(selected(again, R.id.theme_3));
        assertFalse(selected(again, R.id.theme_1));
        assertFalse(((Expandable) again.findViewById(R.id.themeContainer)).isCollapsed());

        // the table, opened before in the old theme, restarts when it comes back
        table.resume();
        assertTrue(table.get().isFinishing());
        Intent restart = shadowOf(table.get()).getNextStartedActivity();
        assertEquals(TableActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(color(R.color.theme3_title), titleColor(Robolectric.buildActivity(TableActivity.class, restart).setup().get()));
        // and so does the graph, whose line takes the new theme's colour
        main.resume();
        // The restarted MainActivity fills its chart later, so the test waits until the chart has
        // data before reading the first data set's colour.
        LineChart chart = (LineChart) Robolectric.buildActivity(MainActivity.class, shadowOf(main.get()).getNextStartedActivity())
                .setup().get().findViewById(R.id.chart);
        assertTrue(await(() -> chart.getData() != null));
        assertEquals(color(R.color.theme3_graph_line), chart.getData().getDataSets().get(0).getColor());

        // choosing the theme in use does nothing
        again.findViewById(R.id.theme_3).performClick();
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * The aim is picked but Done is never tapped. The theme switch alone must still write 70 kg,
     * as pounds, to storage before the screen restarts.
     */
    @Test
    public void aThemeSwitchKeepsAnUnsavedAim() {
        UserActivity user = open();
        user.findViewById(R.id.aimTitle).performClick();
        scroll(user, R.id.aimPicker1, 70);
        scroll(user, R.id.aimPicker2, 0);
        user.findViewById(R.id.theme_2).performClick();
        assertEquals(70, Metrics.lbsToKg(UserProperties.getAim(context)), 0.001);
    }

    private UserActivity open() {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return user;
    }

    /** The user turns the picker's wheel to the value. */
    private static void scroll(Activity activity, int id, int value) {
        // NumberPicker.setValue does not call the change listener. The listener registered by the
        // activity is therefore fetched through the shadow and called with the old and new values,
        // as a real scroll would call it.
        NumberPicker picker = (NumberPicker) activity.findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /**
     * Joins aimPicker1, aimPicker2, heightPicker0 and heightPicker1 with single spaces, for
     * example "72 6 0 170".
     */
    private static String pickers(Activity activity) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] { R.id.aimPicker1, R.id.aimPicker2, R.id.heightPicker0, R.id.heightPicker1 }) {
            s.append(s.length() > 0 ? " " : "").append(((NumberPicker) activity.findViewById(id)).getValue());
        }
        return s.toString();
    }

    /** The aim and height titles as the buttons draw them. */
    private static String titles(Activity activity) throws ReflectiveOperationException {
        return buttonText(activity.findViewById(R.id.aimTitle)) + "|" + buttonText(activity.findViewById(R.id.heightTitle));
    }

    /**
     * A theme item counts as selected when its container background is a ColorDrawable with a
     * non-zero colour. Any other drawable, or a fully transparent colour, counts as unselected.
     */
    private static boolean selected(Activity activity, int themeId) {
        Drawable background = activity.findViewById(themeId).findViewById(R.id.themeItemContainer).getBackground();
        return background instanceof ColorDrawable && ((ColorDrawable) background).getColor() != 0;
    }

    /**
     * Resolves the title_color attribute in the activity's own theme, following references, so
     * that value.data is the colour the restarted screen really uses.
     */
    private static int titleColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.title_color, value, true);
        return value.data;
    }

    private int color(int id) {
        return context.getResources().getColor(id);
    }
}
