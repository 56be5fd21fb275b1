/*
 * Builds the home-screen widget from stored weights. For each widget id, the minimum width in dp
 * picks a size level from 1 to 4. updateWidget then fills a RemoteViews with the latest weight,
 * the week, month and total deltas, BMI and goal figures, a line graph of up to seven entries, and
 * tap targets that open app screens. The size level decides which sections are shown, and the
 * graph bitmap is the widget width divided by that level. requestUpdate sends an update broadcast
 * with the ids under a custom extra, which onReceive passes straight to onUpdate, while resizes
 * arrive through onAppWidgetOptionsChanged.
 */
package net.zenrifen.w_grapher.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import net.zenrifen.w_grapher.DetailsActivity;
import net.zenrifen.w_grapher.Helper;
import net.zenrifen.w_grapher.MainActivity;
import net.zenrifen.w_grapher.R;
import net.zenrifen.w_grapher.TableActivity;
import net.zenrifen.w_grapher.UserActivity;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.db.dto.WeightEntry;
import net.zenrifen.w_grapher.widgets.WeightChanges;
import net.zenrifen.widgets.Metrics;
import net.zenrifen.widgets.Utils;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget extends AppWidgetProvider {

    /**
     * Width in dp of one size step; sizeForWidth counts how many whole steps the widget spans.
     */
    private int baseWidth = 68;

    /**
     * Maps a width in dp to a size level from 1 to 4 by whole multiples of baseWidth, capped at 4.
     * For example, 210 dp is at least 204 (3×68) but below 272, so it gives 3, and anything under
     * 136, including 0, gives 1.
     */
    private int sizeForWidth(int width) {
        if (width >= 4*baseWidth) {
            return 4;
        }
        if (width >= 3*baseWidth) {
            return 3;
        }
        if (width >= 2*baseWidth) {
            return 2;
        }
        return 1;
    }

    /**
     * Plots countWeights entries as dots joined by lines, scaled so the lowest weight sits on the
     * bottom padding line and the highest on the top one. Width is in dp, and the bitmap is 26 dp
     * shorter than it is wide. Returns null when there are no entries or no width.
     */
    private static android.graphics.Bitmap drawGraph(WeightEntry[] weights, int countWeights, int width) {
        if (countWeights == 0 || width <= 0)
            return null;

        // Converted to pixels here, so callers pass dp; the height is then 26 dp less than this
        // width.
        width = Utils.dpToPx(width);
        int height = width - Utils.dpToPx(26);

        int hPadding = Utils.dpToPx(0);
        int vPadding = Utils.dpToPx(16);

        int pointWidth = Utils.dpToPx(2);

        // Drawable area inside the padding; only the vertical padding is non-zero, so points span
        // the full width.
        int w = width-hPadding*2;
        int h = height-vPadding*2;

        Paint paintGraph = new Paint();
        paintGraph.setAntiAlias(true);
        paintGraph.setStyle(Paint.Style.FILL);
        int color = Color.parseColor("#75D2D7");

        // ARGB_4444 stores two bytes per pixel, half the size of ARGB_8888, for the bitmap handed
        // to RemoteViews.
        Bitmap bmp = android.graphics.Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmp);
        paintGraph.setColor(color);

        // Each entry gets an equal horizontal slot. With w of 100 px and 4 entries a slot is 25
        // px, and points fall at the slot centres 87.5, 62.5, 37.5 and 12.5.
        float pxInc = (float) w / countWeights;
        // -1 marks a bound as not yet set, so the first entry seeds both bounds.
        float weightMax = -1f, weightMin = -1f;
        for (int i=0; i < countWeights; i++) {
            float weight = (float)weights[i].getWeight();
            if (weightMin == -1f) {
                weightMin = weight;
            } else {
                weightMin = Math.min(weight, weightMin);
            }
            if (weightMax == -1) {
                weightMax = weight;
            } else {
                weightMax = Math.max(weight, weightMax);
            }

        }
        // A flat series would make the range zero and divide by zero below; widening it by 0.1
        // each way puts every point at mid-height.
        if (weightMax == weightMin) {
            weightMax += 0.1;
            weightMin -= 0.1;
        }
        float fOldPx = -1f, fOldPy = -1f;
        for (int i=0; i < countWeights; i++) {
            double weight = weights[i].getWeight();
            // Entry 0 is drawn at the right edge and later entries move left, so the order from
            // getWeightsList decides which side is newest.
            float fPx = hPadding + w - i * pxInc - pxInc / 2.f;
            // Linear map from weight to y: weightMin lands at height-vPadding and weightMax at
            // vPadding, since canvas y grows downward.
            float fPy = (float) (height-vPadding - h * (weight-weightMin) / (weightMax -weightMin));
            if (fOldPx != -1f) {
                c.drawLine(fOldPx, fOldPy, fPx, fPy, paintGraph);
            }
            c.drawCircle(fPx, fPy, pointWidth, paintGraph);
            fOldPx = fPx;
            fOldPy = fPy;
        }

        return bmp;
    }

    /**
     * Fills and pushes one widget's views. sizeLevel is expected in 1 to 4, and width is the
     * widget's minimum width in dp, later divided by sizeLevel for the graph.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, int sizeLevel, int width) {
        int metric = UserProperties.getMetric(context);

        WeightEntry lastWeight = WeightTable.getInstance(context).getLastWeight();
        // -1 stands for no recorded weight in every check below.
        float userWeight = lastWeight == null ? -1f : (float) lastWeight.getWeight();
        String weightValue = null;
        if (userWeight != -1f) {
            weightValue = Helper.getWeightString(userWeight, metric);
        }

        boolean hasHeight = UserProperties.isHeight(context);
        UserProperties.getHeight(context);

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        // Each level adds one section: 2 shows section a, 3 adds b and 4 adds c. The standalone
        // current_weight text is hidden here, and only level 1 can show it below.
        if (sizeLevel == 4) {
            updateViews.setViewVisibility(R.id.widget_section_a, View.VISIBLE);
            updateViews.setViewVisibility(R.id.widget_section_b, View.VISIBLE);
            updateViews.setViewVisibility(R.id.widget_section_c, View.VISIBLE);
            updateViews.setViewVisibility(R.id.current_weight, View.GONE);
        } else if (sizeLevel == 3) {
            updateViews.setViewVisibility(R.id.widget_section_a, View.VISIBLE);
            updateViews.setViewVisibility(R.id.widget_section_b, View.VISIBLE);
            updateViews.setViewVisibility(R.id.widget_section_c, View.GONE);
            updateViews.setViewVisibility(R.id.current_weight, View.GONE);
        } else if (sizeLevel == 2) {
            updateViews.setViewVisibility(R.id.widget_section_a, View.VISIBLE);
            updateViews.setViewVisibility(R.id.widget_section_b, View.GONE);
            updateViews.setViewVisibility(R.id.widget_section_c, View.GONE);
            updateViews.setViewVisibility(R.id.current_weight, View.GONE);
        } else if (sizeLevel == 1) {
            updateViews.setViewVisibility(R.id.widget_section_a, View.GONE);
            updateViews.setViewVisibility(R.id.widget_section_b, View.GONE);
            updateViews.setViewVisibility(R.id.widget_section_c, View.GONE);
        }

        // At level 1 the weight goes into the standalone text, since section a is hidden.
        // current_weight_a is filled either way, so it is correct when the widget grows.
        if (weightValue != null) {
            if (sizeLevel == 1) { // only 1 size
                updateViews.setViewVisibility(R.id.current_weight, View.VISIBLE);
                updateViews.setTextViewText(R.id.current_weight, weightValue);
            } else {
                updateViews.setViewVisibility(R.id.current_weight, View.GONE);
            }
            updateViews.setTextViewText(R.id.current_weight_a, weightValue);
        } else {
            updateViews.setViewVisibility(R.id.current_weight, View.GONE);
            updateViews.setTextViewText(R.id.current_weight_a, "--.-");
        }
        // Delta texts are fetched only when a section shows them; indices 3, 2 and 1 feed the
        // week, month and total fields.
        if (sizeLevel > 1) {
            String[] weightChanges = WeightChanges.getDeltaTexts(context);
            updateViews.setTextViewText(R.id.widget_delta_week, weightChanges[3]);
            updateViews.setTextViewText(R.id.widget_delta_month, weightChanges[2]);
            updateViews.setTextViewText(R.id.widget_delta_total, weightChanges[1]);
        }

        // BMI and goal figures belong to section c, which only level 4 shows.
        if (sizeLevel == 4) {
            String bmiDesc = "";
            if (hasHeight && userWeight != -1f) {
                // Height is stored in cm and divided by 100 for metres, and the weight goes
                // through lbsToKg before dividing. A result of 81 kg at 180 cm gives 81 / 3.24 =
                // 25.0.
                float height = UserProperties.getHeight(context)/100f;
                float bmi = (float)(Metrics.lbsToKg(userWeight)/(height*height));

                updateViews.setTextViewText(R.id.widget_bmi, String.format("%.1f", bmi));
                // Bands are half-open: 18.5 counts as healthy and 25.0 as overweight.
                if (bmi < 18.5) {
                    bmiDesc = context.getResources().getString(R.string.bmi_result_underweight);
                } else if (bmi < 25) {
                    bmiDesc = context.getResources().getString(R.string.bmi_result_healthy);
                } else {
                    bmiDesc = context.getResources().getString(R.string.bmi_result_overweight);
                }
            } else {
                updateViews.setTextViewText(R.id.widget_bmi, "--.-");
            }
            updateViews.setTextViewText(R.id.widget_bmi_desc, bmiDesc);

            if (UserProperties.isAim(context)) {
                updateViews.setViewVisibility(R.id.aim_container, View.VISIBLE);

                float goalWeight = UserProperties.getAim(context);
                updateViews.setTextViewText(R.id.widget_goal, Helper.getWeightString(goalWeight, metric));

                if (userWeight != -1f) {
                    updateViews.setViewVisibility(R.id.left_container, View.VISIBLE);

                    // Absolute difference, so the remaining amount reads the same whether the goal
                    // is above or below the current weight.
                    updateViews.setTextViewText(R.id.widget_left, Helper.getWeightString(Math.abs(userWeight-goalWeight), metric));
                } else {
                    updateViews.setViewVisibility(R.id.left_container, View.GONE);
                }
            } else {
                updateViews.setViewVisibility(R.id.left_container, View.GONE);
                updateViews.setViewVisibility(R.id.aim_container, View.GONE);
            }
        }

        // The graph gets one level's share of the width, e.g. 300 dp at level 4 draws a bitmap 75
        // dp wide.
        updateGraph(updateViews, context, width/sizeLevel);

        // All PendingIntents use request code 0. They stay distinct because their intents target
        // different activities, and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, DetailsActivity.class), flags);
        updateViews.setOnClickPendingIntent(R.id.widget_add_button, pendingIntent);

        pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), flags);
        updateViews.setOnClickPendingIntent(R.id.widget_section_a, pendingIntent);
        // When a height is set, section c reuses the MainActivity intent built for section a;
        // without one, tapping it opens UserActivity asking for the height. So section b's intent
        // must be built only after section c is bound.
        if (!hasHeight) {
            Intent heightIntent = new Intent(context, UserActivity.class);
            heightIntent.putExtra(UserActivity.ACTIVATE_HEIGHT, true);
            pendingIntent = PendingIntent.getActivity(context, 0,
                    heightIntent, flags);
        }
        updateViews.setOnClickPendingIntent(R.id.widget_section_c, pendingIntent);

        pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, TableActivity.class), flags);
        updateViews.setOnClickPendingIntent(R.id.widget_section_b, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    /**
     * Reads at most the first 7 rows from getWeightsList, and the graph is hidden below 2 points.
     */
    private static void updateGraph(RemoteViews rm, Context context, int width) {
        // Holds at most seven entries in the order getWeightsList returns them; slot 0 is drawn at
        // the right edge.
        WeightEntry[] weights = new WeightEntry[7];
        weights[0] = null;
        weights[1] = null;
        weights[2] = null;
        weights[3] = null;
        weights[4] = null;
        weights[5] = null;
        weights[6] = null;
        Cursor cursorWeights = WeightTable.getInstance(context).getWeightsList();
        int countWeights = 0;
        for (; ; ) {
            WeightEntry weight = WeightTable.getNextEntry(cursorWeights);
            if (weight == null) {
                break;
            }
            // The limit is checked after reading, so when more than seven rows exist an eighth
            // entry is fetched and dropped.
            if (countWeights >= 7)
                break;

            weights[countWeights++] = weight;
        }
        // The cursor is closed here once reading ends.
        cursorWeights.close();

        // With fewer than two points there is no line, so the view is hidden. The bitmap is still
        // set, and drawGraph returns null for zero entries or zero width.
        rm.setViewVisibility(R.id.widget_graph, (countWeights < 2) ? View.GONE : View.VISIBLE);
        rm.setImageViewBitmap(R.id.widget_graph, drawGraph(weights, countWeights, width));
    }

    /**
     * Asks every placed instance of this widget to refresh; the ids travel under a custom key that
     * onReceive checks for.
     */
    public static void requestUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, AppWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        Intent intent = new Intent(context, AppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra("WIDGET_IDS_KEY", appWidgetIds);
        context.sendBroadcast(intent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // On resize, the new minimum width decides the size level before redrawing.
        int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int sizeLevel = sizeForWidth(width);
        updateWidget(context, appWidgetManager, appWidgetId, sizeLevel, width);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDisabled(Context context) {
        Log.i("EC_WDGT", "onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        Log.i("EC_WDGT", "onEnabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The custom key marks broadcasts from requestUpdate, which go straight to onUpdate; every
        // other broadcast takes the provider's normal path.
        if (intent.hasExtra("WIDGET_IDS_KEY")) {
            Bundle extras = intent.getExtras();
            int[] appWidgetIds = extras.getIntArray("WIDGET_IDS_KEY");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // A widget whose options lack a width reads 0, which gives level 1 and no graph
            // bitmap.
            Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int width = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int sizeLevel = sizeForWidth(width);
            updateWidget(context, appWidgetManager, appWidgetId, sizeLevel, width);
        }
    }
}
