/*
 * Draws an ImageButton as a filled circle, with an optional ring around it and the button's
 * drawable centred on top, and a second fill color while it is touched. onSizeChanged sets the
 * circle's center and radius. init or the setters set the colors and ring width. onDraw combines
 * them on every frame. Touch events only flip isPressed and invalidate, while the ImageButton
 * superclass still decides clicks. The icon field mirrors the ImageView drawable and is refreshed
 * by the overridden image setters, because onDraw paints the icon itself instead of calling the
 * superclass drawing.
 */
package net.zenrifen.widgets.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import net.zenrifen.widgets.R;
import net.zenrifen.widgets.Utils;

public class CircleButton extends ImageButton {


    // =========================================================================
    // Static constants
    // =========================================================================

    private static final int PRESSED_COLOR_LIGHTUP = 25;
    private static final int ANIMATION_TIME_ID = android.R.integer.config_shortAnimTime;
    /**
     * Added to both centerY and outerRadius in onSizeChanged; at zero it leaves both unchanged.
     */
    private static final int Y_OFFSET = 0;

    // =========================================================================
    // Fields
    // =========================================================================

    private Drawable icon;

    // Button state
    private boolean isPressed;

    /**
     * Set only in onSizeChanged from integer halves of the size, so a width of 101 gives 50.0;
     * both stay zero until the first layout.
     */
    protected float centerX;
    protected float centerY;

    // Radius
    protected int outerRadius;

    protected Paint circlePaint;
    protected int color;

    /**
     * Uses FILL, not STROKE: the ring is a full disc of outerRadius that the fill disc,
     * strokeWidth smaller, then covers except for the outer band.
     */
    protected Paint strokePaint;
    protected int strokeColor;

    protected int strokeWidth;

    // Touched button
    protected Paint pressedPaint;
    /**
     * Derived from color in setColor through Utils.getHighlightColor with PRESSED_COLOR_LIGHTUP,
     * so it changes whenever the fill color changes.
     */
    protected int pressedColor;

    // =========================================================================
    // Constructors
    // =========================================================================

    public CircleButton(Context context) {
        super(context);
        init(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    // =========================================================================
    // Init
    // =========================================================================


    private void init(Context context, AttributeSet attrs) {
        setFocusable(true);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setClickable(true);

        // Clears the ImageButton background so only the circles drawn in onDraw show behind the
        // icon.
        setBackgroundColor(Color.TRANSPARENT);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.FILL);

        pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pressedPaint.setStyle(Paint.Style.FILL);

        int color = Color.BLACK;
        int strokeColor = Color.BLACK;

        // Without attrs both colors stay black and strokeWidth keeps its default of zero, so no
        // ring is drawn.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
            color = a.getColor(R.styleable.CircleButton_cb_color, color);
            strokeColor = a.getColor(R.styleable.CircleButton_cb_stroke_color, strokeColor);
            strokeWidth = a.getDimensionPixelSize(R.styleable.CircleButton_cb_stroke_width, 0);

            a.recycle();
        }

        // Picks up a drawable that the superclass constructor set from XML; later changes come
        // through the overridden image setters.
        icon = getDrawable();

        setColor(color, false);
        setStrokeColor(strokeColor, false);
        // Passing the field back through the setter clamps a negative attribute value to zero.
        setStrokeWidth(strokeWidth, false);

        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The ring disc is drawn first so the fill disc drawn next overlaps it; with strokeWidth 4
        // and outerRadius 40 the fill has radius 36, leaving a 4 px ring.
        if (strokeWidth > 0) {
            canvas.drawCircle(centerX, centerY, outerRadius, getStrokePaint());
        }

        if (isPressed) {
            canvas.drawCircle(centerX, centerY, outerRadius - strokeWidth, pressedPaint);
        } else {
            canvas.drawCircle(centerX, centerY, outerRadius - strokeWidth, circlePaint);
        }

        if (icon != null) {
            Rect bounds = icon.getBounds();
            // Makes the icon a square whose side is the smaller of its current bounds width and
            // outerRadius; a 48 px wide icon in a 100x80 view (outerRadius 40) becomes 0,0,40,40.
            icon.setBounds(
                0,
                0,
                Math.min(bounds.width(), outerRadius),
                Math.min(bounds.width(), outerRadius));

            bounds = icon.getBounds();

            final int cX = bounds.centerX();
            final int cY = bounds.centerY();

            int saveCount = canvas.save();

            // Shifts the canvas so the bounds center lands on the view center; in the 100x80
            // example the bounds center 20,20 moves by 30,20 to 50,40.
            canvas.translate(centerX - cX, centerY - cY);
            icon.draw(canvas);

            // Restores the canvas so the translation does not reach onAfterDraw.
            canvas.restoreToCount(saveCount);
        }

        // Hook for subclasses, called last so whatever it draws lies above the circles and the
        // icon.
        onAfterDraw(canvas);
    }


    // =========================================================================
    // Methods
    // =========================================================================

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Keeps the icon field in step with the ImageView drawable, since onDraw reads only the
        // field.
        icon = getDrawable();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        icon = getDrawable();
    }

    protected void onAfterDraw(Canvas canvas) {
        // Do nothing.
    }

    protected Paint getStrokePaint() {
        return strokePaint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2 + Y_OFFSET;
        // The radius uses the shorter side, so a 120x80 view gets a circle of radius 40 centred at
        // 60,40.
        outerRadius = Math.min(w, h) / 2 + Y_OFFSET;
    }

    public void setStrokeWidth(int strokeWidth) {
        setStrokeWidth(strokeWidth, true);
    }
    
    public void setStrokeWidth(int strokeWidth, boolean isInvalided) {
        // Negative widths become zero, which also turns the ring off in onDraw.
        this.strokeWidth = strokeWidth < 0 ? 0 : strokeWidth;

        if (isInvalided)
            invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        setStrokeColor(strokeColor, true);
    }
    
    public void setStrokeColor(int strokeColor, boolean isInvalided) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(strokeColor);

        if (isInvalided)
            invalidate();
    }


    public int getStrokeColor() {
        return strokeColor;
    }


    public void setColor(int color) {
        setColor(color, true);
    }

    public void setColor(int color, boolean isInvalided) {
        this.color = color;
        pressedColor = Utils.getHighlightColor(this.color, PRESSED_COLOR_LIGHTUP);

        circlePaint.setColor(this.color);
        pressedPaint.setColor(pressedColor);

        if (isInvalided)
            invalidate();
    }

    public int getColor() {
        return color;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of touchProcessing is ignored; the superclass return value decides whether
        // the event is consumed, so click handling is unchanged.
        touchProcessing(this, event);
        return super.onTouchEvent(event);
    }

    /**
     * Only down, up and cancel are handled; during ACTION_MOVE isPressed keeps its value, even
     * when the finger leaves the view.
     */
    private static boolean touchProcessing(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((CircleButton)view).isPressed = true;
                view.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // fall through
            case MotionEvent.ACTION_CANCEL:
                ((CircleButton)view).isPressed = false;
                view.invalidate();
                break;
        }

        return false;
    }
}
