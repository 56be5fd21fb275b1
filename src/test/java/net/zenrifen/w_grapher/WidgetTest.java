package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.widget.AppWidget;
import net.zenrifen.widgets.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The home-screen widget: last weighing, changes, BMI, aim and graph as its size allows; its buttons open the app. */
public class WidgetTest extends AppTest {

    /**
     * The manager and widget id of the last widget() call, read again after a redraw.
     */
    private AppWidgetManager manager;
    private int id;

    @Test
    public void widgetShowsWeighingsAndOpensScreens() {
        UserProperties.setMetric(context, 2);
        UserProperties.setHeight(context, 180);
        UserProperties.setAim(context, 170);
        weigh(40, 180);
        weigh(10, 178);
        weigh(0, 176);
        // 300 dp is the largest layout. BMI: 176 lb = 79.8 kg, 79.8 / 1.8² = 24.6; left to the
        // aim: 176 − 170 = 6.0.
        View widget = widget(300);
        // current | weight | total, month, week change | BMI | band | aim | left to the aim
        assertEquals("-|176.0|-4.0|-4.0|-2.0|24.6|Healthy weight|170.0|6.0", texts(widget));
        // the graph gets a quarter of the width at the largest size
        ImageView graph = (ImageView) widget.findViewById(R.id.widget_graph);
        assertTrue(shown(graph));
        // A quarter of 300 dp is 75 dp.
        assertEquals(Utils.dpToPx(75), ((BitmapDrawable) graph.getDrawable()).getBitmap().getWidth());

        assertOpens(DetailsActivity.class, widget, R.id.widget_add_button);
        assertOpens(MainActivity.class, widget, R.id.widget_section_a);
        assertOpens(TableActivity.class, widget, R.id.widget_section_b);
        assertOpens(MainActivity.class, widget, R.id.widget_section_c);
    }

    @Test
    public void noWeighingsShowDashes() {
        View widget = widget(300);
        // Empty texts are dashes, and a hidden BMI band gives an empty column.
        assertEquals("-|--.-|---|---|---|--.-||-|-", texts(widget));
        assertEquals(View.GONE, widget.findViewById(R.id.widget_graph).getVisibility());
        // no height yet: the BMI section opens the profile at the height
        assertTrue(assertOpens(UserActivity.class, widget, R.id.widget_section_c).getBooleanExtra("ACTIVATE_HEIGHT", false));

        // an aim but no weighing: the aim shows, nothing is left to go
        UserProperties.setAim(context, 170);
        widget = widget(300);
        // The aim shows in the default kg: 170 lb = 77.1 kg.
        assertEquals("-|--.-|---|---|---|--.-||77.1|-", texts(widget));
    }

    @Test
    public void narrowerWidgetsShowLess() {
        weigh(2, 180);
        weigh(0, 176);
        // one cell: only the weight and the graph beside the add button
        View widget = widget(100);
        // 176 lb = 79.8 kg in the one-cell slot.
        assertEquals("79.8|-|-|-|-|-|-|-|-", texts(widget));
        assertTrue(shown(widget.findViewById(R.id.widget_graph)));
        // two cells: the weight section; three: the changes too
        assertEquals("-|79.8|-|-|-|-|-|-|-", texts(widget(140)));
        // With no weighing older than a week, every change measures from the first: 176 − 180 = −4
        // lb = −1.8 kg.
        assertEquals("-|79.8|-1.8|-1.8|-1.8|-|-|-|-", texts(widget(210)));
    }

    @Test
    public void bmiBands() {
        UserProperties.setHeight(context, 180);
        weigh(1, 120);
        // 120 lb = 54.4 kg, 54.4 / 1.8² = 16.8.
        assertEquals("16.8|Underweight", bmi(widget(300)));
        weigh(0, 250);
        // 250 lb = 113.4 kg, 113.4 / 1.8² = 35.0.
        assertEquals("35.0|Overweight", bmi(widget(300)));
    }

    @Test
    public void newWeighingAndSystemUpdateRedrawAtTheStoredSize() throws Exception {
        // the manifest registers the provider with its info, whose first layout is the widget's
        ActivityInfo receiver = context.getPackageManager().getReceiverInfo(
                new ComponentName(context, AppWidget.class), PackageManager.GET_META_DATA);
        int info = receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        assertEquals(R.xml.app_widget_info, info);
        XmlResourceParser xml = context.getResources().getXml(info);
        while (xml.getName() == null || !xml.getName().equals("appwidget-provider")) xml.next();
        // 0 when the attribute is absent.
        assertEquals(R.layout.app_widget, xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));

        weigh(1, 180);
        // Sets the size the later redraws must keep.
        widget(300);
        // a new weighing redraws the widget at once
        weigh(0, 176);
        ShadowLooper.idleMainLooper();
        // Kilograms, and dashes for BMI as no height is set.
        assertEquals("-|79.8|-1.8|-1.8|-1.8|--.-||-|-", texts(shadowOf(manager).getViewFor(id)));
        // the request names the provider, as Android 8 and later deliver no implicit broadcast to it
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(AppWidget.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
        // a new aim shows with the periodic update the system sends to the registered provider
        UserProperties.setAim(context, 170);
        // The update names only this widget's id.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
        ShadowLooper.idleMainLooper();
        // 170 lb = 77.1 kg; 79.8 − 77.1 = 2.7 left.
        assertEquals("-|79.8|-1.8|-1.8|-1.8|--.-||77.1|2.7", texts(shadowOf(manager).getViewFor(id)));
    }

    private static String bmi(View widget) {
        return ((TextView) widget.findViewById(R.id.widget_bmi)).getText() + "|"
                + ((TextView) widget.findViewById(R.id.widget_bmi_desc)).getText();
    }

    private View widget(int widthDp) {
        manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager shadow = shadowOf(manager);
        id = shadow.createWidget(AppWidget.class, R.layout.app_widget);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        // The width reaches the provider through the options, and it lays the widget out for it.
        manager.updateAppWidgetOptions(id, options);
        // The views as last set for this id.
        return shadow.getViewFor(id);
    }

    /** Taps a view of the widget and checks the screen it opens; gives the intent. */
    private static Intent assertOpens(Class<?> screen, View widget, int viewId) {
        widget.findViewById(viewId).performClick();
        // Widget clicks start screens through the application, so its shadow holds the intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts the widget shows; a hidden view shows "-". */
    private static String texts(View widget) {
        StringBuilder s = new StringBuilder();
        for (int viewId : new int[] { R.id.current_weight, R.id.current_weight_a, R.id.widget_delta_total,
                R.id.widget_delta_month, R.id.widget_delta_week, R.id.widget_bmi, R.id.widget_bmi_desc,
                R.id.widget_goal, R.id.widget_left }) {
            TextView view = (TextView) widget.findViewById(viewId);
            // A view inside a hidden section counts as hidden too.
            s.append(s.length() > 0 ? "|" : "").append(shown(view) ? view.getText() : "-");
        }
        return s.toString();
    }

    private static boolean shown(View view) {
        // Climbs until the parent is no longer a View.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }
}
