/*
 * Chart marker for MPAndroidChart. When a point is highlighted it uses the entry's Date to look up
 * the weight record, then fills in the weight, unit, date, an optional BMI and the comment.
 * getXOffset and getYOffset place the marker beside the point while keeping it on screen. They use
 * display sizes cached once per process and store the resulting left edge, top edge and size for
 * the getters. wasShown records whether the last refresh displayed a record; onHide clears it.
 */
package net.zenrifen.w_grapher.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.Date;

import net.zenrifen.w_grapher.R;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.db.dto.WeightEntry;
import net.zenrifen.widgets.Metrics;
import net.zenrifen.widgets.Utils;

public class WMarkerView extends MarkerView {
    private static int Y_OFFSET = Utils.dpToPx(10);
    /**
     * Set by the first construction to the shorter side of the display. DISPLAY_HEIGHT gets the
     * longer side, so both stay valid in either orientation.
     */
    private static int DISPLAY_WIDTH = -1; //to don't calculate this on every show marker
    private static int DISPLAY_HEIGHT = -1; //to don't calculate this on every show marker

    /**
     * Stays -1 when the user has no height saved, and a value of 0 or less turns the BMI line off.
     */
    private float userHeightSqr = -1;

    private final LinearLayout markerContainer;
    private final ImageView imageView;
    private final Context context;
    private final TextView weightLabel;
    private final TextView metricLabel;
    private final TextView dateLabel;
    private final TextView bmiLabel;
    private final TextView commentLabel;
    private boolean wasShown;
    private Date date;

    /**
     * Size and left/top position from the latest offset calls. They stay 0 until those calls run.
     */
    private int lastWidth;
    private int lastHeight;
    private int lastX;
    private int lastY;

    public WMarkerView(Context context) {
        super(context, R.layout.w_marker);
        this.context = context;

        imageView = (ImageView) findViewById(R.id.imageView);
        weightLabel = (TextView) findViewById(R.id.markerWeight);
        metricLabel = (TextView) findViewById(R.id.metricLabel);
        dateLabel = (TextView) findViewById(R.id.markerDate);
        bmiLabel = (TextView) findViewById(R.id.markerBMI);
        commentLabel = (TextView) findViewById(R.id.markerComment);
        markerContainer = (LinearLayout) findViewById(R.id.markerContainer);

        if (DISPLAY_WIDTH == -1) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            DISPLAY_WIDTH = Math.min(display.getWidth(), display.getHeight());
            DISPLAY_HEIGHT = Math.max(display.getWidth(), display.getHeight());
        }

        if (UserProperties.isHeight(context)) {
            // The stored height is divided by 100 and then squared, for use as the divisor of the
            // BMI. For example, 180 becomes 1.8 and then 3.24.
            userHeightSqr = UserProperties.getHeight(context)/100f;
            userHeightSqr = userHeightSqr * userHeightSqr;
        }
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The entry's data is expected to be the record's Date. A missing date, or no record for
        // that date, hides the container below.
        date = (Date) e.getData();
        if (date != null) {
            WeightEntry weight = WeightTable.getInstance(context).getWeightByDate(date);
            if (weight != null) {

                int metric = UserProperties.getMetric(context);

                weightLabel.setText(weight.getFormatedWeight(metric));

                Resources resources = context.getResources();

                // 1 shows kg and 2 shows lbs. Any other value, including 3, leaves the unit blank.
                if (metric == 1) {
                    metricLabel.setText(resources.getString(R.string.kg));
                } else if (metric == 2){
                    metricLabel.setText(resources.getString(R.string.lbs));
                } else {
                    metricLabel.setText("");
                }

                dateLabel.setText(weight.getFormatedDate());

                if (userHeightSqr > 0) {
                    // The stored weight is passed through lbsToKg before it is divided by the
                    // squared height, so stored weights are treated as pounds here.
                    float bmi = (float) (Metrics.lbsToKg(weight.getWeight()) / userHeightSqr);
                    bmiLabel.setText(context.getString(R.string.bmi_label, bmi));
                    bmiLabel.setVisibility(VISIBLE);
                } else {
                    bmiLabel.setVisibility(GONE);
                }

                String comment = weight.getComment();
                if (comment != null && !comment.isEmpty()) {
                    commentLabel.setVisibility(VISIBLE);
                    commentLabel.setText(comment);
                } else {
                    commentLabel.setVisibility(GONE);
                }
                markerContainer.setVisibility(View.VISIBLE);
                wasShown = true;

            } else {
                // INVISIBLE hides the content but keeps its layout size, unlike GONE.
                markerContainer.setVisibility(View.INVISIBLE);
                wasShown = false;
            }
        } else {
            markerContainer.setVisibility(View.INVISIBLE);
            wasShown = false;
        }


    }

    @Override
    public int getXOffset(float xpos) {
        // Portrait uses the shorter display side. Landscape uses the longer side minus a 15dp
        // margin.
        int displayWidth = DISPLAY_WIDTH;

        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            displayWidth = DISPLAY_HEIGHT - Utils.dpToPx(15);
        }

        lastWidth = getWidth();
        // Starts centered on the point. The right-edge fix then applies, and the left-edge fix
        // last, so the left margin wins when both are needed.
        int xOffset = lastWidth / 2;

        if (xpos + xOffset > displayWidth) {
            // Example: width 1080, marker 400 wide, xpos 1000. xOffset starts at 200, and 1200 >
            // 1080, so it grows by 200 + 1000 - 1080 - 1 = 119 to become 319, putting the left
            // edge at 681.
            xOffset += xOffset + xpos - displayWidth - 1;
        }

        int minOffset = Utils.dpToPx(15);
        if (xpos - xOffset < minOffset) {
            // Pins the left edge at exactly 15dp.
            xOffset = (int) xpos - minOffset;
        }
        lastX = (int) (xpos - xOffset);

        // The result is negated because the chart adds it to xpos, so a positive xOffset moves the
        // marker left. lastX = xpos - xOffset is the same left edge.
        return -xOffset;
    }

    @Override
    public int getYOffset(float ypos) {
        // Portrait allows the longer side minus 280dp. Landscape allows the shorter side minus
        // 50dp.
        int displayHeight = DISPLAY_HEIGHT - Utils.dpToPx(280);

        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            displayHeight = DISPLAY_WIDTH - Utils.dpToPx(50);
        }

        lastHeight = getHeight();

        int yOffset = Y_OFFSET;

        if (ypos + Y_OFFSET + lastHeight > displayHeight) {
            // If the marker would extend past that limit below the point, it is flipped to sit
            // 10dp above the point instead.
            yOffset = -lastHeight - Y_OFFSET;
        }

        if (ypos + yOffset < 0) {
            // This sets yOffset to -ypos, so the top lands at 0. Example: ypos 100 and height 300
            // give a flipped offset of -310, which puts the top at -210; this clamps the offset to
            // -100.
            yOffset += 0 - ypos - yOffset;
        }

        lastY = (int) (ypos + yOffset);

        return yOffset;
    }

    /**
     * Lets callers reset the flag themselves. refreshContent sets it and onHide clears it.
     */
    public void setWasShown(boolean wasShown) {
        this.wasShown = wasShown;
    }

    public boolean isWasShown() {
        return wasShown;
    }

    /**
     * Position and size values as stored by the most recent getXOffset and getYOffset calls.
     */
    public int getLastX() {
        return lastX;
    }

    public int getLastY() {
        return lastY;
    }

    public int getLastWidth() {
        return lastWidth;
    }

    public int getLastHeight() {
        return lastHeight;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public void onHide() {
        wasShown = false;
    }

    public void setIcon(int source) {
        imageView.setImageResource(source);
    }

    /**
     * Only the comment, date and weight labels change; the unit and BMI labels keep their own
     * colors.
     */
    public void setTextColor(int wMarkerTextColor) {
        commentLabel.setTextColor(wMarkerTextColor);
        dateLabel.setTextColor(wMarkerTextColor);
        weightLabel.setTextColor(wMarkerTextColor);
    }
}
