package net.zenrifen.w_grapher;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.db.dto.WeightEntry;
import net.zenrifen.w_grapher.notifications.NotificationHelper;
import net.zenrifen.widgets.buttons.AbstractButton;
import net.zenrifen.widgets.ads.AdsManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh application each test, with the app's process-wide singletons
 * (which outlive Robolectric's application) dropped so each test starts on an empty store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context context;

    @Before
    public void freshApp() throws ReflectiveOperationException {
        context = RuntimeEnvironment.getApplication();
        // These singletons would otherwise keep the previous test's application and data.
        clear(WeightTable.class, "INSTANCE");
        clear(AdsManager.class, "INSTANCE");
        clear(NotificationHelper.class, "pendingIntent");
        // A static field, reset so that ad visibility is worked out again in each test.
        AdsBaseActivity.addsVisibility = null;
    }

    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // null stands for the receiver because the fields are static.
        f.set(null, null);
    }

    /** The text a button of the widget library draws (it offers no getter). */
    protected static Object buttonText(View button) throws ReflectiveOperationException {
        // Read by its private name, so renaming the field breaks these tests.
        Field text = AbstractButton.class.getDeclaredField("text");
        text.setAccessible(true);
        return text.get(button);
    }

    /** The stored weighings, oldest first, as "date pounds comment". */
    protected List<String> stored() {
        Cursor c = WeightTable.getInstance(context).getWeightsList(true);
        List<String> result = new ArrayList<>();
        WeightEntry e;
        // getNextEntry returns null once the cursor is used up.
        while ((e = WeightTable.getNextEntry(c)) != null) {
            result.add(WeightTable.DATE_FORMAT.format(e.getDate()) + " " + e.getWeight() + " " + e.getComment());
        }
        c.close();
        return result;
    }

    /** Stores a weighing of the given pounds, the given number of days ago. */
    protected WeightEntry weigh(int daysAgo, double lbs) {
        // Counts back in whole 24-hour spans from now, not in calendar days.
        WeightEntry entry = new WeightEntry(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)), lbs, "");
        WeightTable.getInstance(context).addOrUpdateWeight(entry);
        return entry;
    }

    /** Runs the main looper (and lets background tasks finish) until the condition holds, 5 s at most. */
    protected static boolean await(BooleanSupplier condition) {
        // At most 250 rounds of 20 ms sleep, which is 5 s. Each round also runs 100 ms of main
        // looper time.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Gives up at once, keeping the interrupt flag set.
                return false;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Checks one last time, so a condition that turns true during the final round still
        // passes.
        return condition.getAsBoolean();
    }
}
