/*
 * Draws a horizontal capsule-shaped BMI gauge: a bordered pill, an optional label block at the
 * left showing the value or a no-data text, and a colored scale running from min through the
 * normal band to max, with the normal-band bounds printed and triangle markers at the current
 * value. Scale positions come from square roots of BMI values, so the same BMI step takes less
 * width at higher values. onSizeChanged caches the view size that onDraw relies on. Setters store
 * a field and call invalidate to trigger a redraw.
 */
package net.zenrifen.widgets.bmi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import net.zenrifen.widgets.R;
import net.zenrifen.widgets.Utils;

/**
 * Custom widget for BMI label
 */
public class BMI extends View {
    private Paint mainPaint;
    private Paint textPaint;
    /**
     * Minimum pixel width of the min-to-normal segment before the lower normal bound is printed
     * inside it.
     */
    private final int minLabelLimit = Utils.dpToPx(50);

    private int borderColor = Color.WHITE;
    private int labelColor = Color.GRAY;
    private int arrowColor = Color.WHITE;
    private int edgeLabelColor = Color.WHITE;
    private int textColor = Color.parseColor("#99FFFFFF");
    private int borderWidth = Utils.dpToPx(5);
    private int textSize = Utils.dpToPx(14);

    /**
     * Scale bounds; min is the left end unless the value is lower, max is the right end unless
     * value + 5 is higher.
     */
    private float min = 12.96f;
    private float minNorm = 18.5f;
    private float maxNorm = 24.9f;
    private float max = 32.478f;

    /**
     * Null means no data: labelNoData is shown and no value marker is drawn.
     */
    private Float value = null;

    private int minColor = Color.parseColor("#4d79ab");
    private int normColor = Color.parseColor("#4f9d53");
    private int maxColor = Color.parseColor("#db4509");

    private boolean drawEdgeValues = true;
    private int edgeLabelAlpha = 125;

    private int textPadding = Utils.dpToPx(6);
    /**
     * Format string passed to String.format with the value, so it expects one float placeholder.
     */
    private String label = "BMI: %.1f";
    private String labelNoData = "BMI: ---";
    /**
     * Width in pixels of the label block drawn to the right of the left cap's centre.
     */
    private int defaultPaddingLeft = Utils.dpToPx(80);


    public BMI(Context context) {
        this(context, null);
    }

    public BMI(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * These bound setters take whole numbers, which are widened to the float fields.
     */
    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setMinNorm(int minNorm) {
        this.minNorm = minNorm;
        invalidate();
    }

    public void setMaxNorm(int maxNorm) {
        this.maxNorm = maxNorm;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Filled by onSizeChanged; zero until the first layout.
     */
    private int width;
    private int height;

    private void init(Context context, AttributeSet attrs) {
        setFocusable(false);
        setClickable(false);
        setBackgroundColor(Color.TRANSPARENT);

        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setStyle(Paint.Style.FILL);

        if (attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.BMI);

            borderColor = styledAttributes.getColor(R.styleable.BMI_bmi_border_color, borderColor);
            labelColor = styledAttributes.getColor(R.styleable.BMI_bmi_label_color, labelColor);
            arrowColor = styledAttributes.getColor(R.styleable.BMI_bmi_arrow_color, arrowColor);
            textColor = styledAttributes.getColor(R.styleable.BMI_bmi_text_color, textColor);
            // The fallback is the already resolved textColor, not the field's initial white.
            edgeLabelColor = styledAttributes.getColor(R.styleable.BMI_bmi_edge_label_color, textColor);
            // TypedArray.getString yields null when the attribute is absent, and a null text skips
            // the label block in onDraw.
            label = styledAttributes.getString(R.styleable.BMI_bmi_label_text);
            labelNoData = styledAttributes.getString(R.styleable.BMI_bmi_label_no_data_text);
            borderWidth = styledAttributes.getDimensionPixelSize(R.styleable.BMI_bmi_border_width, borderWidth);
            textSize = styledAttributes.getDimensionPixelSize(R.styleable.BMI_bmi_text_size, textSize);

            minColor = styledAttributes.getColor(R.styleable.BMI_bmi_min_color, minColor);
            normColor = styledAttributes.getColor(R.styleable.BMI_bmi_norm_color, normColor);
            maxColor = styledAttributes.getColor(R.styleable.BMI_bmi_max_color, maxColor);

            edgeLabelAlpha = styledAttributes.getInteger(R.styleable.BMI_bmi_edge_label_alfa, edgeLabelAlpha);
            defaultPaddingLeft = styledAttributes.getDimensionPixelSize(R.styleable.BMI_bmi_padding_left,
                    defaultPaddingLeft);

            // The TypedArray must be recycled once all attributes are read.
            styledAttributes.recycle();
        }

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The capsule is two circles of radius r joined by a rectangle, so the ends are fully
        // rounded.
        int r = height / 2;

        //set border color
        mainPaint.setColor(borderColor);
        //draw border
        canvas.drawCircle(r, r, r, mainPaint);
        canvas.drawCircle(width - r, r, r, mainPaint);
        canvas.drawRect(r, 0, width - r, 2 * r, mainPaint);

        int labelWidth = 0;
        //draw static block
        if ((value != null && label != null) || (value == null && labelNoData != null)) {
            labelWidth = defaultPaddingLeft;

            //set label color
            mainPaint.setColor(labelColor);
            //draw label background
            canvas.drawCircle(r, r, r - borderWidth, mainPaint);
            // Background is the left cap inset by the border plus a strip labelWidth wide.
            canvas.drawRect(r, borderWidth, r + labelWidth, 2 * r - borderWidth, mainPaint);

            textPaint.setColor(textColor);
            if (value != null) {
                canvas.drawText(String.format(label, value), r, r + textSize / 2 - borderWidth, textPaint);
            } else {
                canvas.drawText(labelNoData, r, r + textSize / 2 - borderWidth, textPaint);
            }
        }

        // With no value the lower end falls back to min.
        float currentValue = value != null ? value : min;

        // the scale is drawn on square roots of the values
        float cMin = (float) Math.sqrt(Math.min(currentValue, min));
        float cMinNorm = (float) Math.sqrt(minNorm);
        float cMaxNorm = (float) Math.sqrt(maxNorm);
        float cMax = (float) Math.sqrt(Math.max(value != null ? value + 5 : max, max));


        float start, finish;

        // Drawable scale width between the two cap centres, minus the label block.
        int realWidth = width - 2 * r - labelWidth;

        //from min to normal
        int[] colors = {minColor, normColor};
        // minColor holds up to 80% of the segment, then blends into normColor at the minNorm mark.
        float[] positions = {0.8f, 1.0f};

        start = r + labelWidth;
        // Example: realWidth 300 with the values above gives minX = 300 × 0.701 / 2.099 ≈ 100 px,
        // and maxX below ≈ 300 × 1.390 / 2.099 ≈ 199 px.
        float minX = realWidth * (cMinNorm - cMin) / (cMax - cMin);
        finish = start + minX;
        LinearGradient lgMin = new LinearGradient(start, borderWidth, finish, borderWidth, colors, positions, Shader.TileMode.CLAMP);
        mainPaint.setDither(false);
        mainPaint.setShader(lgMin);

        // With a label block the left cap is already filled by the label background, so only the
        // bare scale fills it.
        if (labelWidth == 0) {
            canvas.drawCircle(r, r, r - borderWidth, mainPaint);
        }
        // The rectangle runs one pixel past finish so it meets the next segment without a gap at
        // fractional coordinates.
        canvas.drawRect(start, borderWidth, finish + 1, 2 * r - borderWidth, mainPaint);


        //from normal to max
        start = finish;
        float maxX = realWidth * (cMaxNorm - cMin) / (cMax - cMin);
        finish = r + labelWidth + maxX;
        colors[0] = normColor;
        colors[1] = maxColor;
        positions[0] = 0.0f;
        positions[1] = 0.2f;
        // normColor at the maxNorm mark reaches maxColor within the first 20% of the span to the
        // right cap centre, and maxColor holds after that.
        LinearGradient lgMax = new LinearGradient(finish, borderWidth, width - r, borderWidth, colors, positions, Shader.TileMode.MIRROR);
        mainPaint.setShader(lgMax);
        canvas.drawCircle(width - r, r, r - borderWidth, mainPaint);
        // Starts one pixel before finish for the same overlap as the left segment.
        canvas.drawRect(finish - 1, borderWidth, width - r, 2 * r - borderWidth, mainPaint);


        //normal solid part
        mainPaint.setShader(null);
        mainPaint.setColor(normColor);
        // Solid normal band drawn last, covering the gradient edges between the two marks.
        canvas.drawRect(start, borderWidth, finish, 2 * r - borderWidth, mainPaint);

        if (drawEdgeValues) {
            // setColor resets alpha, so the alpha is set after the edge label color.
            textPaint.setColor(edgeLabelColor);
            textPaint.setAlpha(edgeLabelAlpha);

            //draw edge values of normal range
            if (minX > minLabelLimit) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                String label = String.format("%.1f", minNorm);
                canvas.drawText(label, r + labelWidth + minX - textPadding, r + textSize / 2 - borderWidth, textPaint);
            }

            textPaint.setTextAlign(Paint.Align.LEFT);
            String label = String.format("%.1f", maxNorm);
            canvas.drawText(label, r + labelWidth + maxX + textPadding, r + textSize / 2 - borderWidth, textPaint);

            // Restores full opacity after the edge labels.
            textPaint.setAlpha(255);
        }


        if (value != null) {
            //draw value point
            double sqrtValue = Math.sqrt(value);
            mainPaint.setColor(arrowColor);
            // Marker x uses the same square-root mapping; value 20 on a 300 px scale gives (4.472
            // − 3.6) / 2.099 × 300 ≈ 125 px past the scale start.
            float left = r + labelWidth + (float) (realWidth * (sqrtValue - cMin) / (cMax - cMin));
            int halfArrowHeight = Utils.dpToPx(5);
            int halfArrowWidth = Utils.dpToPx(4);

            Path topArrow = new Path();
            // Two triangles, 8 dp wide and 5 dp deep, point inward from the top and bottom inner
            // edges of the border.
            topArrow.moveTo(left - halfArrowWidth, 0 + borderWidth);
            topArrow.lineTo(left, 0 + halfArrowHeight + borderWidth);
            topArrow.lineTo(left + halfArrowWidth, 0 + borderWidth);
            topArrow.close();
            canvas.drawPath(topArrow, mainPaint);

            Path bottomArrow = new Path();
            bottomArrow.moveTo(left - halfArrowWidth, 2 * r - borderWidth);
            bottomArrow.lineTo(left, 2 * r - halfArrowHeight - borderWidth);
            bottomArrow.lineTo(left + halfArrowWidth, 2 * r - borderWidth);
            bottomArrow.close();
            canvas.drawPath(bottomArrow, mainPaint);
        }
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setValue(Float value) {
        // Negative values are clamped to 0 so the square root in onDraw stays defined.
        this.value = value == null ? null : Math.max(0f, value);
        invalidate();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Caches the new size for onDraw, which reads width and height instead of the getters.
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = Utils.dpToPx(200);
        int desiredHeight = Utils.dpToPx(60);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        // Height is rounded down to an even number so 2 × r matches it, e.g. 61 becomes 60 with r
        // = 30.
        int r = height / 2;
        setMeasuredDimension(width, 2 * r);
    }

    public void setMinColor(int minColor) {
        setMinColor(minColor, true);
    }


    public void setNormColor(int normColor) {
        setNormColor(normColor, true);
    }

    public void setMaxColor(int maxColor) {
        setMaxColor(maxColor, true);
    }

    /**
     * Passing false lets several colors change before one redraw.
     */
    public void setMinColor(int minColor, boolean invalidate) {
        this.minColor = minColor;
        if (invalidate) {
            invalidate();
        }
    }


    public void setNormColor(int normColor, boolean invalidate) {
        this.normColor = normColor;
        if (invalidate) {
            invalidate();
        }
    }

    public void setMaxColor(int maxColor, boolean invalidate) {
        this.maxColor = maxColor;
        if (invalidate) {
            invalidate();
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // onDraw resets the text paint color from textColor anyway, so the field is what matters.
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        setBorderColor(borderColor, true);
    }


    public void setBorderWidth(int borderWidth) {
        setBorderWidth(borderWidth, true);
    }

    /**
     * The border width sets both the capsule rim and the inset of every inner shape and text
     * baseline.
     */
    private void setBorderWidth(int borderWidth, boolean invalidate) {
        this.borderWidth = borderWidth;
        if (invalidate) {
            invalidate();
        }
    }

    private void setBorderColor(int borderColor, boolean invalidate) {
        this.borderColor = borderColor;
        if (invalidate) {
            invalidate();
        }
    }

}
