/*
 * Builds chart data from a cursor of weight rows on a background thread. Each row becomes one
 * point at its day's slot on the x axis, with blank labels for days that have no row, two before
 * the first date and one after the last. Values are rounded to one decimal, and an aim line is
 * added when the user settings enable it. After a run, the getters expose the points, the main
 * dataset and finalIndex; onPostExecute passes the result to onDone, an empty method a subclass
 * can override.
 */
package net.zenrifen.w_grapher.async;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import net.zenrifen.w_grapher.db.BaseTable;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.dto.GraphState;
import net.zenrifen.widgets.DateUtils;
import net.zenrifen.widgets.Metrics;

/**
 * Task performs asynchronous preparation of data for a graph. Main work is done
 * in {@link #doInBackground(android.database.Cursor...)} method
 *
 */
public class GraphDataTask extends AsyncTask<Cursor, Void, LineData> {

    private final LineChart mChart;

    private final Context context;

    private GraphState graphState;

    /**
     * x index of the last data point; -1 when no row was parsed.
     */
    private int finalIndex;

    private int metric;

    private final int graphLineColor;

    private final int graphLabelColor;

    private final Typeface typeFace;

    /**
     * set1 and yVals stay null until doInBackground runs, and they are written on the background
     * thread.
     */
    private LineDataSet set1;

    private ArrayList<Entry> yVals;


    public GraphDataTask(Context context, LineChart mChart, int metric,
                         int graphLineColor, int graphLabelColor, Typeface typeFace ) {
        this.context = context;
        this.mChart = mChart;
        this.metric = metric;
        this.graphLineColor = graphLineColor;
        this.graphLabelColor = graphLabelColor;
        this.typeFace = typeFace;
    }

    /**
     * Returns the {@link GraphState} of this task
     */
    public GraphState getGraphState() {
        return graphState;
    }

    public int getFinalIndex() {
        return finalIndex;
    }



    public LineDataSet getSet1() {
        return set1;
    }


    public ArrayList<Entry> getyVals() {
        return yVals;
    }

    @Override
    protected LineData doInBackground(Cursor... cursors) {

        // Only the first cursor is used. It is read forward from its current position, and gap
        // filling only steps previousDate forward toward each new date, so rows are taken to be in
        // ascending date order.
        Cursor cursor = cursors[0];

        ArrayList<String> xVals = new ArrayList<String>();
        yVals = new ArrayList<Entry>();

        // index is initialized as -1 so that the first x position gets index 0
        int index = -1;

        // --------------------------------------------------------------------
        // initial day states
        // --------------------------------------------------------------------
        Date previousDate = null;
        Date date = null;

        // --------------------------------------------------------------------
        // fill dataset with data, one per day
        // --------------------------------------------------------------------
        while( cursor.moveToNext() ) {

            // A cancelled task returns null; AsyncTask then calls onCancelled rather than
            // onPostExecute, so onDone is not reached.
            if( isCancelled() ) {
                return null;
            }

            // Column 1 holds the date string and column 3 the weight value.
            String dateStr = cursor.getString( 1 );
            // --------------------------------------------------------------------
            // prepare dates
            // --------------------------------------------------------------------
            try {
                date = BaseTable.DATE_FORMAT.parse( dateStr );
                if( previousDate != null ) {
                    // --------------------------------------------------------------------
                    // check if dates should be stepped
                    // --------------------------------------------------------------------
                    while( DateUtils.isMoreThanOneDay( previousDate, date ) ) {

                        if( isCancelled() ) {
                            return null;
                        }

                        // --------------------------------------------------------------------
                        // add empty x axis positions for missing days
                        // --------------------------------------------------------------------
                        previousDate = DateUtils.addOneDay( previousDate );
                        xVals.add( BaseTable.SHORT_DATE_FORMAT.format( previousDate ) );

                        index++;
                    }
                } else {
                    // --------------------------------------------------------------------
                    // make two additional empty positions on the chart
                    // --------------------------------------------------------------------
                    Date firstDate = DateUtils.addDay( date, -2 );
                    xVals.add( BaseTable.SHORT_DATE_FORMAT.format( firstDate ) );
                    index++;

                    firstDate = DateUtils.addOneDay( firstDate );
                    xVals.add( BaseTable.SHORT_DATE_FORMAT.format( firstDate ) );
                    index++;

                }

                // --------------------------------------------------------------------
                // add dates
                previousDate = date;
                xVals.add( BaseTable.SHORT_DATE_FORMAT.format( date ) );

                // --------------------------------------------------------------------
                // add data points
                // --------------------------------------------------------------------
                double weight = cursor.getDouble( 3 );
                // When metric is 1, the stored value is converted with Metrics.lbsToKg before
                // plotting.
                if( metric == 1 ) {
                    weight = Metrics.lbsToKg(weight);
                }

                int[] r = Metrics.getIntegerAndFractional(weight);
                // The value is rebuilt as r[0] plus r[1] tenths, and ++index gives the slot of the
                // label just added; the Entry also carries the date.
                yVals.add (new Entry( (float) ((r[0]*1.0) + r[1] / 10.0), ++index, date ));
            } catch( ParseException e ) {
                e.printStackTrace();
            }
        }

        // --------------------------------------------------------------------
        // add one day forward
        // --------------------------------------------------------------------
        if( date != null ) {
            Date lastDate = DateUtils.addOneDay( date );
            xVals.add( BaseTable.SHORT_DATE_FORMAT.format( lastDate ) );
        }

        // create a dataset
        set1 = new LineDataSet( yVals, "DataSet 1" );

        set1.setValueFormatter( new ValueFormatter() {
            @Override
            public String getFormattedValue( float v, Entry entry, int i, ViewPortHandler viewPortHandler ) {
                // When metric is 3, point labels are shown in stones; otherwise they use one
                // decimal, formatted with the default locale.
                if( metric == 3 ) {
                    return Metrics.getStonesString( Metrics.lbsToStones( v ) );
                } else {
                    int[] r = Metrics.getIntegerAndFractional( v );
                    return String.format( "%.1f", (r[0]*1.0) + r[1] / 10.0 );
                }
            }
        });
        set1.setHighLightColor( graphLineColor );
        set1.enableDashedHighlightLine( 10.0f, 5.0f, 0.0f );
        set1.setColor( graphLineColor );
        set1.setLineWidth(2f);
        set1.setValueTypeface(typeFace);
        set1.setValueTextSize( 12f );
        set1.setValueTextColor( graphLabelColor );
        set1.setCircleSize( 5 );
        set1.setDrawCircleHole( false );
        set1.setCircleColor( graphLineColor );

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets


        // The aim line is a single entry at x 0 with no line width, circles or values; it is added
        // only when there is at least one label.
        if( UserProperties.isAim( context ) && xVals.size() > 0 ) {
            float aim = UserProperties.getAim( context );
            ArrayList<Entry> aimVals = new ArrayList<Entry>();
            aimVals.add( new Entry( aim, 0 ) );
            LineDataSet aimSet = new LineDataSet( aimVals, "aim line" );
            aimSet.setDrawValues( false );
            aimSet.setDrawCircles( false );
            aimSet.setLineWidth( 0 );
            dataSets.add( aimSet );
        }


        // finalIndex is only set when the run finishes without being cancelled.
        finalIndex = index;
        return new LineData( xVals, dataSets );
    }



    @Override
    protected void onPostExecute(LineData lineData) {
        this.onDone( lineData );
    }

    public void onDone( LineData data ) {

    }
}
