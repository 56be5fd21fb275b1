package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The start: IntroActivity shows the version, then leads to MainActivity with its chart and buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void introLeadsToMainActivity() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        TextView version = intro.findViewById(R.id.appVersion);
        assertTrue(version.getText().toString().contains(Helper.getAppVersionName(intro)));
        print("IntroActivity", intro.getWindow().getDecorView());

        ShadowLooper.idleMainLooper(Duration.ofMillis(700));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        LineChart chart = main.findViewById(R.id.chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        for (int id : new int[] { R.id.addWeight, R.id.showTabel, R.id.setAim }) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        print("MainActivity", main.getWindow().getDecorView());
    }

    /** Prints the screen's view tree with the texts it shows: the start command's output. */
    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        print(root, "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                text = " #" + view.getResources().getResourceEntryName(view.getId()) + text;
            } catch (RuntimeException ignored) {
                // a framework or generated id without a name
            }
        }
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
