package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import net.zenrifen.w_grapher.db.UserProperties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start: IntroActivity shows the version, then leads to MainActivity with its chart and buttons. */
public class StartTest extends AppTest {

    @Test
    public void introLeadsToMainActivity() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        TextView version = (TextView) intro.findViewById(R.id.appVersion);
        assertTrue(version.getText().toString().contains(Helper.getAppVersionName(intro)));
        print("IntroActivity", intro.getWindow().getDecorView());

        // The intro starts MainActivity from delayed work; 700 ms of looper time must cover that
        // delay, or no started intent is found below.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the intro closes, so back from the main screen leaves the app
        assertTrue(intro.isFinishing());

        // MainActivity is built from the intro's own intent, so it starts with whatever extras the
        // intro sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        LineChart chart = (LineChart) main.findViewById(R.id.chart);
        // The graph data loads in an AsyncTask; the chart shows once it is in and the view restored.
        assertTrue(await(() -> chart.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, chart.getVisibility());
        // The three buttons of the main screen: add a weighing, open the table, set the aim.
        for (int id : new int[] { R.id.addWeight, R.id.showTabel, R.id.setAim }) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        print("MainActivity", main.getWindow().getDecorView());
    }

    @Test
    public void everyScreenOpens() {
        // The result screen opens after a weighing when an aim is set, so there are weighings and an aim.
        weigh(40, 180);
        weigh(0, 176);
        UserProperties.setAim(context, 170);
        Class<?>[] screens = { MainActivity.class, DetailsActivity.class, ResultActivity.class, TableActivity.class,
                UserActivity.class, SettingsActivity.class, AboutActivity.class };
        for (Class<?> screen : screens) {
            // buildActivity needs an Activity subclass; a class in the list that is not one fails
            // here with a ClassCastException.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // Runs the work each screen posted during setup before it is checked.
            ShadowLooper.idleMainLooper();
            // The message names the screen whose content view is missing.
            assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    /** Prints the screen's view tree with the texts it shows: the start command's output. */
    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        print(root, "  ");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped with its whole subtree, so the output lists only what
        // shows.
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views without an id have View.NO_ID (-1); only positive ids are looked up by name.
        if (view.getId() > 0) {
            try {
                text = " #" + view.getResources().getResourceEntryName(view.getId()) + text;
            } catch (RuntimeException ignored) {
                // a framework or generated id without a name
            }
        }
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of children is indented two more spaces.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
