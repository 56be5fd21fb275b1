/*
 * Main screen that plots the stored weight history on a line chart, draws the user's aim as a
 * dashed limit line, and shows a BMI panel worked out from height and the last weighing. onCreate
 * binds views, styles the chart from theme attributes and wires click handlers. onResume rebuilds
 * everything only when the weight table or user properties revision has changed: it fits the Y
 * axis to stepped bounds, then loads the data through a GraphDataTask. The task's onDone hands
 * back the data set, entry list and final index, which the restore step, gesture callbacks and
 * draw callbacks then use. The viewport matrix is saved 500 ms after the last gesture and again on
 * pause.
 */
package net.zenrifen.w_grapher;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.listener.OnDrawListener;

import java.util.ArrayList;
import java.util.Date;

import net.zenrifen.w_grapher.async.GraphDataTask;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.db.dto.GraphState;
import net.zenrifen.w_grapher.db.dto.WeightEntry;
import net.zenrifen.w_grapher.popup.PopupManager;
import net.zenrifen.w_grapher.widgets.WMarkerView;
import net.zenrifen.widgets.Metrics;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.bmi.BMI;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.misc.Handle;
import net.zenrifen.widgets.panels.LinearExpandablePanel;

public class MainActivity extends AdsBaseActivity implements SeekBar.OnSeekBarChangeListener, OnChartGestureListener, OnChartValueSelectedListener {

    /**
     * Candidate Y axis bounds in descending order. onResume takes the first entry below the padded
     * minimum as the axis minimum and the first entry above the padded maximum as the axis
     * maximum, so bounds snap to these values rather than to the raw data.
     */
    private static final int[] Y_STEPS = new int[]{555, 500, 460, 420, 380, 340, 300, 280, 270, 260, 250, 240, 230, 220, 210, 200, 190, 180, 170, 160, 150, 140, 130, 120, 110, 100, 90, 80, 70, 60, 50, 40, 30, 20, 0};

    private static final String LOG_TAG = "EC_MAIN_ACTIVITY";

    private LineChart mChart;
    /**
     * Line data set from GraphDataTask; null until the first load finishes, which is why
     * updateGraphCircles and the delayed styling check it first.
     */
    private LineDataSet set1;

    private int graphLineColor;
    private int graphLabelColor;
    private int graphAimLabelColor;
    private int graphAimLineColor;
    private LimitLine aimLine;

    private WMarkerView markerView;

    private WeightTable weightTable;
    /**
     * Weight table revision the chart was last built from, written only when GraphDataTask
     * finishes. onResume compares it and userPropertiesRev with the current revisions to decide
     * whether to rebuild, so the start value -1 forces a first build unless getRev returns -1.
     */
    private long dbRevision = -1;
    private long userPropertiesRev;
    private YAxis rightAxis;
    private YAxis leftAxis;

    /**
     * Index passed back by GraphDataTask; used to position the restored viewport and stored as
     * graphState.xRange.
     */
    private int finalIndex;

    /**
     * Viewport to persist; replaced by the state loaded from UserProperties once data is shown,
     * and filled with the chart's touch matrix on each save.
     */
    private GraphState graphState = new GraphState();

    private Handler graphStatePreserverHandler = new Handler(); // delay to save graph state
    /**
     * Posted by onChartGestureEnd and removed by onPause; since every post is preceded by a
     * remove, at most one delayed save is pending at a time.
     */
    private Runnable graphStatePreserverTask = new Runnable() {
        @Override
        public void run() {
            saveLastGraphState();
        }
    };

    private boolean isSelected;

    private LinearExpandablePanel bmiContainer;
    private Handle bmiHandle;
    private BMI bmi;
    private TextView bmiLabel;
    private TextView bmiLegend;
    private TextView bmiResult;
    private LinearLayout bmiInstructionContainer;
    private LinearLayout bmiLegendContainer;
    private TextView changeHeight;

    /**
     * Unit mode read from UserProperties on each rebuild: 1 sends stored values through lbsToKg, 3
     * formats them as stones, 2 picks the Lbs label strings.
     */
    private int metric;
    /**
     * Chart entries from GraphDataTask; the last element gives the Y value the restored view moves
     * to.
     */
    private ArrayList<Entry> yVals;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //region lifecycle -----------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bmiContainer = (LinearExpandablePanel) findViewById(R.id.bmiContainer);
        bmiHandle = (Handle) findViewById(R.id.bmiHandle);
        bmi = (BMI) findViewById(R.id.bmi);
        bmiLabel = (TextView) findViewById(R.id.bmiLabel);
        bmiLegend = (TextView) findViewById(R.id.bmiLegend);
        bmiResult = (TextView) findViewById(R.id.bmiResult);
        changeHeight = (TextView) findViewById(R.id.changeHeight);
        bmiLegendContainer = (LinearLayout) findViewById(R.id.bmiLegendContainer);

        // The BMI widget starts with no value; initBMI fills it during onResume once table data is
        // available.
        bmi.setValue(null);
        bmiLegend.setText(Html.fromHtml(getResources().getString(R.string.bmiLegend)));

        mChart = (LineChart) findViewById(R.id.chart);
        // initChart sets leftAxis, rightAxis, markerView and the colour fields that onResume and
        // the tap handler rely on, so it has to run before them.
        initChart();

        initHandlers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void layoutAdvertisementBlock() {
        super.layoutAdvertisementBlock();
        int orientation = getResources().getConfiguration().orientation;
        int size = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        // Margins apply unless the screen is small or normal size in landscape, and only while no
        // ad is visible. For example, a portrait phone without ads gets 40 dp top and 95 dp bottom
        // margins, while a normal-size phone in landscape keeps its layout.
        if (((Configuration.ORIENTATION_LANDSCAPE != orientation)
                || ((size != Configuration.SCREENLAYOUT_SIZE_SMALL)
                && (size != Configuration.SCREENLAYOUT_SIZE_NORMAL))) && !isAdsVisible()) {
            // The cast needs the chart's parent to be a LinearLayout; any other layout params type
            // would throw ClassCastException.
            ViewGroup.LayoutParams lp = mChart.getLayoutParams();
            ((LinearLayout.LayoutParams) lp).setMargins(Utils.dpToPx(-10), Utils.dpToPx(40), Utils.dpToPx(-10), Utils.dpToPx(95));
            mChart.setLayoutParams(lp);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so this activity stays in
        // its task and is resumed rather than recreated.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    protected Class getActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The BMI panel is closed on every pause, so the screen always comes back with it
        // collapsed.
        bmiContainer.collapse();

        // remove graph state saving task and fire it one more time
        graphStatePreserverHandler.removeCallbacks(graphStatePreserverTask);
        // Saving here catches a gesture that ended less than 500 ms before the pause, whose
        // delayed save is dropped together with the removed callback.
        saveLastGraphState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The table instance is fetched on the first resume and reused afterwards.
        if (weightTable == null)
            weightTable = WeightTable.getInstance(this);

        // check revs
        if (dbRevision != weightTable.getRev() || userPropertiesRev != UserProperties.getRev()) {
            // The whole rebuild below runs only when one of the two revisions has moved, so
            // returning from a screen that changed nothing keeps the current chart and viewport.
            userPropertiesRev = UserProperties.getRev();

            metric = UserProperties.getMetric(this);

            // The previous aim line is removed first, so a changed or cleared aim leaves no stale
            // line; aimLine keeps the last added line for exactly this removal.
            if (aimLine != null)
                leftAxis.removeLimitLine(aimLine);

            WeightEntry lastWeight = weightTable.getLastWeight();
            boolean isHeightProvided = UserProperties.isHeight(this);
            initBMI(isHeightProvided, lastWeight);

            // Stays empty when no aim is set.
            String aimLabel = "";
            Resources res = getResources();

            WeightEntry maxWeight = weightTable.getMaxWeight();

            // if aim is set -> add limit line
            Float aim = null;
            if (UserProperties.isAim(this)) {
                aim = UserProperties.getAim(this);

                // prepare aim label
                double aimConverted = aim;
                double[] stns = {0, 0};
                if (metric == 1)
                    aimConverted = Metrics.lbsToKg(aim);
                else if (metric == 3)
                    stns = Metrics.lbsToStones(aim);

                String stnsStr = Metrics.getStonesString(stns);

                // with a last weighing the label also shows the distance to the aim
                if (lastWeight != null) {
                    // abs drops the direction, so a last weighing 5 above or 5 below the aim gives
                    // the same diff. The diff is taken in the stored unit and converted per mode
                    // afterwards.
                    double diff = Math.abs(lastWeight.getWeight() - aim);
                    if (metric == 1)
                        aimLabel = String.format(res.getString(R.string.aimLabel), (float) aimConverted, Metrics.lbsToKg(diff));
                    else if (metric == 2)
                        aimLabel = String.format(res.getString(R.string.aimLabelLbs), (float) aimConverted, diff);
                    else {
                        double[] stnsDiff = Metrics.lbsToStones(diff);
                        String stnsDiffStr = Metrics.getStonesString(stnsDiff);
                        aimLabel = String.format(res.getString(R.string.aimLabelStns), stnsStr, stnsDiffStr);
                    }
                } else {
                    if (metric == 1)
                        aimLabel = String.format(res.getString(R.string.aim2Label), (float) aimConverted);
                    else if (metric == 2)
                        aimLabel = String.format(res.getString(R.string.aim2LabelLbs), (float) aimConverted);
                    else
                        aimLabel = String.format(res.getString(R.string.aim2LabelStns), stnsStr);
                }

                // The line sits at the converted value only in kg mode, matching the kg Y scale.
                // In stones mode it stays at the pound value, because the axis plots those values
                // and only formats its labels as stones.
                aimLine = new LimitLine(metric == 1 ? (float) aimConverted : aim, aimLabel);
                aimLine.setLineWidth(0.75f);
                aimLine.setLineColor(graphAimLineColor);
                aimLine.setTextColor(graphAimLabelColor);
                aimLine.enableDashedLine(Utils.dpToPx(10), Utils.dpToPx(2), Utils.dpToPx(-1));

                // dynamic label position
                if (aimConverted < 20) {
                    aimLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                    aimLine.setYOffset(5f);
                } else
                    aimLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);

                aimLine.setTextSize(12f);
                aimLine.setTypeface(typeFace);

                leftAxis.addLimitLine(aimLine);
            }

            // Padding added beyond the data range before snapping to Y_STEPS: 5 in kg mode, 9 in
            // the other modes.
            int borderOffset = metric == 1 ? 5 : 9;

            // lowest weight
            WeightEntry minWeight = weightTable.getMinWeight();
            if (minWeight != null) {
                double minValue = minWeight.getWeight();

                if (aim != null)
                    minValue = Math.min(aim, minValue);

                if (metric == 1)
                    minValue = Metrics.lbsToKg(minValue);

                // Example in pound mode: a minimum of 150 with an aim of 160 gives min(160, 150) =
                // 150, and 150 minus 9 is 141. Scanning from 555 downward, the first step below
                // 141 is 140, which becomes the minimum of both axes. If the padded value is 0 or
                // less, no step matches and the previous minimum stays.
                minValue -= borderOffset;
                for (int step : Y_STEPS) {
                    if (minValue > step) {
                        rightAxis.setAxisMinValue(step);
                        rightAxis.setStartAtZero(false);
                        leftAxis.setAxisMinValue(step);
                        leftAxis.setStartAtZero(false);
                        break;
                    }
                }
            } else {
                // Without a lowest weighing both axes start at zero.
                rightAxis.setStartAtZero(true);
                leftAxis.setStartAtZero(true);
            }

            // highest weight
            if (maxWeight != null) {
                double maxValue = maxWeight.getWeight();

                if (aim != null)
                    maxValue = Math.max(aim, maxValue);

                if (metric == 1)
                    maxValue = Metrics.lbsToKg(maxValue);

                // Example: a maximum of 180 with no aim in pound mode gives 189. Scanning Y_STEPS
                // from its end upward, 190 is the first step above 189 and becomes the maximum. A
                // padded value of 555 or more matches no step and leaves the previous maximum.
                maxValue += borderOffset;
                for (int i = Y_STEPS.length - 1; i >= 0; i--) {
                    if (maxValue < Y_STEPS[i]) {
                        rightAxis.setAxisMaxValue(Y_STEPS[i]);
                        rightAxis.setStartAtZero(false);
                        leftAxis.setAxisMaxValue(Y_STEPS[i]);
                        leftAxis.setStartAtZero(false);
                        break;
                    }
                }
            } else {
                // Without a highest weighing the range tops out at 100.
                rightAxis.setAxisMaxValue(100f);
                leftAxis.setAxisMaxValue(100f);
            }

            if (metric == 3) {
                // In stones mode each left axis value is shown as a stones string. Other modes
                // reset the formatter to null, because leftAxis outlives each rebuild and would
                // otherwise keep the stones formatter.
                leftAxis.setValueFormatter(new YAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float v, YAxis yAxis) {
                        return Metrics.getStonesString(Metrics.lbsToStones(v));
                    }
                });
            } else
                leftAxis.setValueFormatter(null);

            // The chart stays hidden from here until the delayed runnable has applied data, the
            // restored viewport and the styling.
            mChart.setVisibility(View.INVISIBLE);
            GraphDataTask asyncTask = new GraphDataTask(MainActivity.this, mChart, metric, graphLineColor, graphLabelColor, typeFace) {
                @Override
                public void onDone(LineData data) {
                    // The task exposes the data set, entry list and final index after building.
                    // They are kept because updateGraphCircles, saveLastGraphState and the restore
                    // below use them.
                    MainActivity.this.finalIndex = getFinalIndex();
                    MainActivity.this.set1 = getSet1();
                    MainActivity.this.yVals = getyVals();

                    MainActivity.this.mChart.setData(data);

                    // Lets between 1 and 1000 X values be on screen at once.
                    MainActivity.this.mChart.setVisibleXRange(1, 1000);
                    // Restore and styling run in a runnable posted 100 ms after setData, on a
                    // Handler bound to the current thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // restore graph if saved
                            if (UserProperties.isGraphStateSaved(MainActivity.this)) {
                                // getGraphState receives finalIndex. The saved matrix is applied
                                // to the viewport, then the view moves to the last entry's Y
                                // value, and also to X finalIndex - 1 when finalIndex is at least
                                // 1.
                                MainActivity.this.graphState = UserProperties.getGraphState(MainActivity.this, MainActivity.this.finalIndex);
                                MainActivity.this.mChart.getViewPortHandler().refresh(MainActivity.this.graphState.matrix, MainActivity.this.mChart, true);
                                if (MainActivity.this.finalIndex >= 1)
                                    MainActivity.this.mChart.moveViewTo(MainActivity.this.finalIndex - 1, MainActivity.this.yVals.get(MainActivity.this.yVals.size() - 1).getVal(), YAxis.AxisDependency.LEFT);
                                else if (MainActivity.this.yVals.size() > 0)
                                    MainActivity.this.mChart.moveViewToY(MainActivity.this.yVals.get(MainActivity.this.yVals.size() - 1).getVal(), YAxis.AxisDependency.LEFT);
                            }

                            // style
                            MainActivity.this.mChart.setNoDataText(MainActivity.this.getResources().getString(R.string.no_data));
                            MainActivity.this.mChart.setNoDataTextDescription(MainActivity.this.getResources().getString(R.string.no_data_description));

                            if (MainActivity.this.set1 != null) {

                                // Points start small and unlabelled; updateGraphCircles enlarges
                                // them and turns values on once their spacing allows.
                                MainActivity.this.set1.setCircleSize(2f);
                                MainActivity.this.set1.setDrawValues(false);
                            }

                            MainActivity.this.mChart.invalidate();
                            MainActivity.this.mChart.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    // Recorded only when the task finishes, so a load that never completes leaves
                    // the old revision and the next resume rebuilds again.
                    MainActivity.this.dbRevision = MainActivity.this.weightTable.getRev();
                }
            };

            // loading text
            mChart.setNoDataText(getResources().getString(R.string.loading));
            // The description is cleared so only the loading text shows until the delayed runnable
            // sets the no-data strings back.
            mChart.setNoDataTextDescription("");

            // Hands the weights list from getWeightsList(true) to the task, whose onDone above
            // continues the rebuild.
            asyncTask.execute(weightTable.getWeightsList(true));

            // The popup check runs only on rebuilds, since it sits inside the revision test.
            PopupManager.INSTANCE.show(this);
        }
    }

    /**
     * Fills the BMI panel in one of three states: a value with its category when height and a last
     * weighing exist, a prompt to enter height when height is missing, or a prompt to add a first
     * weighing. Each state sets its own click listener and replaces the previous one, since this
     * runs again on every rebuild.
     */
    private void initBMI(boolean isHeightProvided, WeightEntry lastWeight) {

        if (isHeightProvided && lastWeight != null) {
            // we have all required data to calculate BMI
            float height = UserProperties.getHeight(this) / 100f;
            // Height is divided by 100 and squared, and weight goes through lbsToKg. If that
            // yields 80 with a height of 180, then 80 / (1.8 * 1.8) ≈ 24.7, which is below 25, so
            // the healthy text is shown.
            float bmiValue = (float) (Metrics.lbsToKg(lastWeight.getWeight()) / (height * height));

            bmi.setValue(bmiValue);
            bmiLabel.setText(String.format("%.1f", bmiValue));
            bmiResult.setBackgroundColor(Color.TRANSPARENT);

            // Category bounds: under 18.5 is underweight, 18.5 up to but not including 25 is
            // healthy, and 25 or more is overweight.
            if (bmiValue < 18.5)
                bmiResult.setText(getResources().getString(R.string.bmi_result_underweight));
            else if (bmiValue < 25f)
                bmiResult.setText(getResources().getString(R.string.bmi_result_healthy));
            else
                bmiResult.setText(getResources().getString(R.string.bmi_result_overweight));

            // Clears any prompt listener left from an earlier state, so tapping the result does
            // nothing once BMI is shown.
            bmiResult.setOnClickListener(null);
            changeHeight.setVisibility(View.VISIBLE);
            changeHeight.setText(Html.fromHtml(getResources().getString(R.string.bmi_change_height)));
            changeHeight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, UserActivity.class);
                    intent.putExtra(UserActivity.ACTIVATE_HEIGHT, true);
                    startActivity(intent);
                }
            });

        } else {
            changeHeight.setVisibility(View.GONE);
            bmi.setValue(null);
            bmiLabel.setText("--.-");
            // In both prompt states the result field gets a translucent background; the BMI state
            // resets it to transparent.
            bmiResult.setBackgroundColor(Color.parseColor("#33FFFFFF"));

            if (!isHeightProvided) {
                // ask user to add her/his height
                bmiResult.setText(Html.fromHtml(getResources().getString(R.string.bmi_provide_height)));
                bmiResult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, UserActivity.class);
                        intent.putExtra(UserActivity.ACTIVATE_HEIGHT, true);
                        startActivity(intent);
                    }
                });
            } else {
                // ask user to do first weighing
                bmiResult.setText(Html.fromHtml(getResources().getString(R.string.bmi_provide_first_weighing)));
                bmiResult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
                        intent.putExtra(ResultActivity.CALLED_ACTIVITY, "MAIN");
                        startActivity(intent);
                    }
                });
            }
        }
    }

    //endregion

    //region init views ------------------------------------------------------------

    private void initChart() {
        int graphGridColor, graphGridTextColor;
        // Colours come from six AppTheme attributes. Each getColor index matches the attribute's
        // position in this array, and black is used when an attribute is missing.
        TypedArray typedArray = getTheme().obtainStyledAttributes(R.style.AppTheme,
                new int[]{
                        R.attr.graph_line,
                        R.attr.graph_grid_color,
                        R.attr.graph_grid_text_color,
                        R.attr.graph_label_color,
                        R.attr.graph_aim_label_color,
                        R.attr.graph_aim_line_color
                });
        graphLineColor = typedArray.getColor(0, Color.BLACK);
        graphGridColor = typedArray.getColor(1, Color.BLACK);
        graphGridTextColor = typedArray.getColor(2, Color.BLACK);
        graphLabelColor = typedArray.getColor(3, Color.BLACK);
        graphAimLabelColor = typedArray.getColor(4, Color.BLACK);
        graphAimLineColor = typedArray.getColor(5, Color.BLACK);

        // recycle returns the TypedArray to the system, so it must not be read after this line.
        typedArray.recycle();

        mChart.setHardwareAccelerationEnabled(true);
        mChart.setDrawBorders(false);

        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setNoDataText(getResources().getString(R.string.no_data));
        mChart.setNoDataTextDescription(getResources().getString(R.string.no_data_description));

        Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoPaint.setColor(getResources().getColor(R.color.title_text_color));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(Utils.dpToPx(16));

        // The info paint draws the no-data and loading texts centred, at 16 dp.
        mChart.setPaint(infoPaint, Chart.PAINT_INFO);

        // touches
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setScaleYEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDescription("");
        mChart.setAutoScaleMinMaxEnabled(false);
        mChart.getLegend().setEnabled(false);
        // Highlighting follows taps only, not drags, so dragging pans the chart without moving the
        // marker.
        mChart.setHighlightPerDragEnabled(false);
        mChart.setHighlightPerTapEnabled(true);

        // markerView is kept in a field because onChartSingleTapped reads its last position and
        // size to detect taps on it.
        markerView = new WMarkerView(this);
        mChart.setMarkerView(markerView);

        leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(typeFace);
        leftAxis.setTextSize(14f);
        leftAxis.setTextColor(graphGridTextColor);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        // Left axis labels are drawn inside the chart with no axis or grid lines; the right axis
        // draws only grid lines in the theme grid colour.
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setYOffset(10);

        rightAxis = mChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setGridColor(graphGridColor);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeFace);
        xAxis.setDrawLabels(true);
        xAxis.setTextSize(14f);
        xAxis.setYOffset(Utils.dpToPx(6));
        xAxis.setTextColor(graphGridTextColor);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new MyCustomFormatter());
    }

    /**
     * Opens the BMI panel when it is collapsed and closes it otherwise; shared by the widget, the
     * handle and the panel itself.
     */
    private void toggleBMIContainer() {
        if (bmiContainer.isCollapsed())
            bmiContainer.expand();
        else
            bmiContainer.collapse();
    }

    private void initHandlers() {

        // After every completed draw, updateGraphCircles re-checks point spacing.
        mChart.setOnDrawListener(new OnDrawListener() {

            @Override
            public void onEntryAdded(Entry entry) {
            }

            @Override
            public void onEntryMoved(Entry entry) {
            }

            @Override
            public void onDrawFinished(DataSet<?> dataSet) {
            }

            @Override
            public void onDrawFinished() {
                updateGraphCircles();
            }
        });

        bmi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBMIContainer();
            }
        });
        bmiHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBMIContainer();
            }
        });
        bmiContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBMIContainer();
            }
        });

        // Each button is wired only if findViewById finds it; otherwise it returns null and the
        // button is skipped.
        CircleButton addWeightButton = (CircleButton) findViewById(R.id.addWeight);
        if (addWeightButton != null) {
            addWeightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens DetailsActivity with CALLED_ACTIVITY set to MAIN and no date; the
                    // marker tap uses the same extra and also adds WEIGHT_ENTITY_DATE.
                    Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
                    intent.putExtra(ResultActivity.CALLED_ACTIVITY, "MAIN");
                    startActivity(intent);
                }
            });
        }

        CircleButton showTableButton = (CircleButton) findViewById(R.id.showTabel);
        if (showTableButton != null) {
            showTableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToTableActivity();
                }
            });
        }

        CircleButton setAimButton = (CircleButton) findViewById(R.id.setAim);
        if (setAimButton != null) {
            setAimButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToUserActivity();
                }
            });
        }
    }

    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown; the menu key is handled in
        // onKeyDown instead.
        return false;
    }

    //region OnChartGestureListener impl -------------------------------------------------------------------------

    @Override
    public void onChartGestureStart(MotionEvent motionEvent, ChartTouchListener.ChartGesture chartGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent motionEvent, ChartTouchListener.ChartGesture chartGesture) {

        // Point spacing changes with zoom and panning, so labels are re-checked at the end of each
        // gesture.
        updateGraphCircles();

        // save graph state after some delay
        graphStatePreserverHandler.removeCallbacks(graphStatePreserverTask);
        // Removing before posting restarts the 500 ms wait on each gesture, so a burst of gestures
        // saves only once, 500 ms after the last one.
        graphStatePreserverHandler.postDelayed(graphStatePreserverTask, 500);
    }

    private void goToTableActivity() {
        Intent intent = new Intent(this, TableActivity.class);
        startActivity(intent);
        // overridePendingTransition has to follow startActivity directly to apply to this
        // transition; the table slides in from the left, the user screen from the right.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    private void goToUserActivity() {
        Intent intent = new Intent(this, UserActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Switches points between small unlabelled circles and large labelled ones, based on the value
     * from getCircleMinDistance converted to dp. Labels need at least 45 dp in stones mode and 35
     * dp otherwise, and a value of 0 counts as enough room. Each branch changes the set and
     * invalidates only when the mode actually flips, so calls from onDrawFinished do not keep
     * requesting redraws.
     */
    private void updateGraphCircles() {
        if (set1 != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidth = Utils.pxToDp(displaymetrics.widthPixels);

            int limit = (metric == 3) ? 45 : 35; // low limit of circle min distance when we show numbers

            float minDistance = mChart.getCircleMinDistance();
            int minDistanceDP = Utils.pxToDp((int) minDistance);
            if (minDistance > 0 && minDistanceDP < limit) {
                if (set1.isDrawValuesEnabled()) {
                    set1.setCircleSize(2f);
                    set1.setDrawValues(false);
                    mChart.invalidate();
                }
            } else {

                if (!set1.isDrawValuesEnabled()) {
                    set1.setCircleSize(5f);
                    set1.setDrawValues(true);
                    mChart.invalidate();
                }
            }
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent motionEvent) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent motionEvent) {
    }

    @Override
    public boolean onChartSingleTapped(MotionEvent motionEvent) {

        if (markerView.isWasShown()) {
            // marker view is visible: check whether the tap hit it

            float tx = motionEvent.getX();
            float ty = motionEvent.getY();

            int lastX = markerView.getLastX();
            int lastY = markerView.getLastY();
            int width = markerView.getWidth();
            int height = markerView.getHeight();

            // The box includes its left and top edges and excludes the right and bottom. For
            // example, a marker at 100, 50 sized 80 by 40 catches taps with x from 100 up to 180
            // and y from 50 up to 90.
            if (tx >= lastX && tx < lastX + width && ty >= lastY && ty < lastY + height) {
                Date date = markerView.getDate();
                // A marker without a date opens nothing, and the tap falls through to the final
                // return true.
                if (date != null) {
                    Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
                    intent.putExtra(ResultActivity.CALLED_ACTIVITY, "MAIN");
                    // The date is passed as epoch milliseconds.
                    intent.putExtra(DetailsActivity.WEIGHT_ENTITY_DATE, date.getTime());
                    startActivity(intent);

                    // supress every other tap handling
                    return false;
                }
            }
        }

        // true leaves the chart's normal tap handling in place.
        return true;
    }

    @Override
    public void onChartFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent motionEvent, float scaleX, float scaleY) {
    }

    private void saveLastGraphState() {

        if (graphState != null) {
            // save current graph state
            // Holds the chart's own matrix object, not a snapshot of its values.
            graphState.matrix = mChart.getViewPortHandler().getMatrixTouch();
            // xRange records finalIndex; onResume passes the current finalIndex back when loading
            // the state.
            graphState.xRange = finalIndex;

            // Persists on every call, including the immediate one from onPause.
            UserProperties.saveGraphState(this, graphState);
        }
    }

    @Override
    public void onChartTranslate(MotionEvent motionEvent, float dX, float dY) {

    }

    //endregion

    //region OnChartValueSelectedListener impl -------------------------------------------------------------------------

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
    }

    @Override
    public void onNothingSelected() {
        // Clearing the flag when the highlight goes away stops onChartSingleTapped from
        // hit-testing the marker's old box.
        markerView.setWasShown(false);
    }

    //endregion

    // region SeekBar.OnSeekBarChangeListener -----------------------------------------------------------------------------------

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    /**
     * These SeekBar callbacks do nothing, so seek bar events change nothing on this screen.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // endregion

    // region MENU -----------------------------------------------------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rv = false;

        // The hardware menu key opens SettingsActivity and is consumed; every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            rv = true;
        } else
            rv = super.onKeyDown(keyCode, event);

        return rv;
    }


    //endregion

}
