/*
 * Draws an AbstractButton as a pill, or as a plain rectangle, with an optional icon at one end
 * over a tinted band, and one ellipsized line of text. onSizeChanged must run before drawing means
 * anything: it caches the size, the padding and the icon's square bounds, and onDraw reads them.
 * updateIconPaint derives the icon tint from the background color, and the setBackgroundColor
 * override runs it again on each color change, including the call made inside the superclass init.
 * Because init is called from the superclass constructor, it runs before this class's own field
 * initializers.
 */
package net.zenrifen.widgets.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import net.zenrifen.widgets.R;
import net.zenrifen.widgets.Utils;

public class RoundButton extends AbstractButton {

    // ============================================
    // Static constants
    // ============================================

    private static final int DISABLED_OPAQUE = 0x64;

    // ============================================
    // Fields
    // ============================================

    private static long time = 0;

    /**
     * Half the height. Used as the radius of both end caps, as their y center and as the x center
     * of the left cap; a 40 px tall button gives 20.
     */
    private int leftCenter;
    private int rightCenter;

    private int height;
    private int width;

    /**
     * Vertical and horizontal inset that centres a smaller icon in innerHeight; zero when the icon
     * was clamped to fit.
     */
    private int iconOffset;

    // Paints
    protected Paint iconPaint;

    // Color of the icon
    private int iconColor;
    /**
     * Offset passed to Utils.getHighlightColor to derive the icon tint from the background color;
     * -14 by XML default, zero when there are no attrs.
     */
    private int iconColorLightup;

    // Icon position
    private boolean isIconFromLeft;
    /**
     * When false, onDraw fills a plain rectangle and draws no tinted end cap or band behind the
     * icon.
     */
    private boolean isRounded;

    /**
     * This initializer runs after init, which the superclass constructor calls, so any field given
     * an initializer here is reset after init; init does not touch this one.
     */
    private int iconRotation = 0;

    // Padding of button`s content
    private int paddingLeft;
    /**
     * Copied from the view padding only in onSizeChanged, so padding changed later has no effect
     * until the size changes again.
     */
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Height left after top and bottom padding; 48 with padding 8 and 8 gives 32.
     */
    private int innerHeight;
    private Paint _paint = new Paint();

    // ============================================
    // Constructors
    // ============================================

    public RoundButton(Context context) {
        // AbstractButton's constructor calls the overridden init, so setup happens there and not
        // in this body.
        super(context);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ============================================
    // Methods
    // ============================================

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // Create icon paint first
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setStyle(Paint.Style.FILL);

        // With no attrs, isIconFromLeft, isRounded and iconColorLightup keep their defaults of
        // false, false and 0, not the XML defaults.
        if (attrs != null) {
            // Initialize RoundButton attributes
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);
            // These must be read before super.init. super.init calls the overridden
            // setBackgroundColor, which uses iconColorLightup.
            this.isIconFromLeft = a.getBoolean(R.styleable.RoundButton_rb_is_icon_from_left, true);

            this.isRounded = a.getBoolean(R.styleable.RoundButton_rb_is_rounded, true);
            this.iconColorLightup = a.getInteger(R.styleable.RoundButton_rb_icon_highlight, -14);

            a.recycle();
        }

        super.init(context, attrs);
        this.updateIconPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = normalPaint;

        if (isPressed) {
            paint = pressedPaint;
        }

        // For height 40 and width 200 the body spans x 20 to 180 with caps of radius 20 at x 20
        // and x 180; leftCenter * 2 rounds an odd height down to even.
        if (this.isRounded) {
            // Draw body(pill)
            canvas.drawRect(leftCenter, 0, rightCenter, leftCenter * 2, paint);

            // Drawing ends
            canvas.drawCircle(leftCenter, leftCenter, leftCenter, (icon != null && isIconFromLeft)
                    ? iconPaint
                    : paint);

            canvas.drawCircle(rightCenter, leftCenter, leftCenter, (icon != null && !isIconFromLeft)
                    ? iconPaint
                    : paint);
        }
        else {
            // Draw body(pill)
            canvas.drawRect(0f, 0f, width, height, paint);
        }

        if (icon != null) {

            // Icon painted in user rotation.
            int sc = 0;
            if (this.iconRotation != 0) {
                // After that canvas rotation
                sc = canvas.save();
            }

            if (this.isIconFromLeft) {
                // draw left part background
                if (this.isRounded) {
                    // Extends the tinted left cap rightward to height + paddingLeft / 2; height 40
                    // with paddingLeft 10 tints x 0 to 45 behind the icon.
                    canvas.drawRect(leftCenter, 0, height + paddingLeft / 2, leftCenter * 2, iconPaint);
                }

                // Rotate canvas, if user require it.
                if (this.iconRotation != 0) {
                    // Pivots on the icon center, which matches the bounds set in onSizeChanged, so
                    // the icon spins in place; the tinted band is drawn before the rotation and
                    // stays upright.
                    canvas.rotate(this.iconRotation,
                        paddingLeft + 0 + iconOffset + iconHeight / 2,
                        paddingTop + 0 + iconOffset + iconHeight / 2);
                }
            } else {
                // draw right part background
                if (this.isRounded) {
                    canvas.drawRect(width - (height + paddingRight / 2), 0, rightCenter, leftCenter * 2, iconPaint);
                }

                // Rotate canvas, if user require it.
                if (this.iconRotation != 0) {
                    canvas.rotate(this.iconRotation,
                        width - paddingRight - iconHeight - iconOffset + iconHeight / 2,
                        paddingTop + 0 + iconOffset + iconHeight / 2);
                }
            }

            getIcon().draw(canvas);

            if (this.iconRotation != 0) {
                // Return canvas to home state, if it was rotated
                canvas.restoreToCount(sc);
            }
        }

        if (text != null && text.length() > 0) {
            // Text room is width minus both paddings minus half the height; 200 wide, 40 high,
            // padding 10 gives 160 px before ellipsizing at the end.
            CharSequence resultText = TextUtils.ellipsize(this.text,
                textPaint,
                width - paddingLeft - paddingRight - leftCenter,
                TextUtils.TruncateAt.END);

            // Centres the text vertically using the font metrics (ascent is negative): ascent -14
            // and descent 4 give 20 - (-5) = 25 as the baseline for height 40.
            final int yPos = (int) (height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2));

            // With the icon on the left, centred text sits at width / 2, shifted right by
            // paddingLeft when an icon exists; other alignments start at height + paddingLeft,
            // just past the icon band.
            if (isIconFromLeft)
                canvas.drawText(resultText.toString(),
                    getTextPaintAlignment().equals(Paint.Align.CENTER)
                        ? (icon != null
                        ? paddingLeft
                        : 0) + width / 2
                        : height + paddingLeft, yPos, textPaint);
            else
                canvas.drawText(resultText.toString(),
                    getTextPaintAlignment().equals(Paint.Align.CENTER)
                        ? paddingLeft + (width - paddingLeft) / 2
                        : paddingLeft, yPos, textPaint);
        }
    }

    /**
     * Angle in degrees, as Canvas.rotate takes it; zero skips the canvas save and rotate in
     * onDraw.
     */
    public void setIconRotation(int iconRotation){
        this.iconRotation = iconRotation;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;

        // Calculate center coordinates
        leftCenter = height / 2;
        // Right cap center, leftCenter in from the right edge; width 200, height 40 gives 180.
        rightCenter = width - leftCenter;

        this.paddingLeft = getPaddingLeft();
        this.paddingTop = getPaddingTop();
        this.paddingRight = getPaddingRight();
        this.paddingBottom = getPaddingBottom();

        this.innerHeight = height - this.paddingTop - this.paddingBottom;

        this.iconOffset = 0;
        // An icon taller than innerHeight is shrunk to fit: 40 into 32 gives 32 with offset 0,
        // while 24 gives offset (32 - 24) / 2 = 4.
        if (iconHeight > this.innerHeight) {
            iconHeight = this.innerHeight;
        } else {
            // Set up a center of icon position
            this.iconOffset = (this.innerHeight - iconHeight) / 2;
        }

        if (icon != null) {
            // Anchor icon from left
            if (isIconFromLeft) {

                // Square bounds of side iconHeight, inset by padding plus iconOffset from the
                // top-left corner; the else branch mirrors them from the right edge.
                setIconBounds(paddingLeft + 0 + this.iconOffset,
                    paddingTop + 0 + this.iconOffset,
                    paddingLeft + 0 + iconHeight + this.iconOffset,
                    paddingTop + 0 + iconHeight + this.iconOffset);

                // Just anchor icon from right
            } else {

                setIconBounds(width - paddingRight - iconHeight - this.iconOffset,
                    paddingTop + 0 + this.iconOffset,
                    width - paddingRight - this.iconOffset,
                    paddingTop + 0 + iconHeight + this.iconOffset);
            }
        }
    }

    @Override
    public void setBackgroundColor(int backgroundColor, boolean isInvalidated) {
        super.setBackgroundColor(backgroundColor, isInvalidated);

        // Recomputes the icon tint so it follows each new background color, also during the
        // superclass init.
        this.updateIconPaint();
    }

    /**
     * Reads defaultColor, not the pressed color, so the icon tint does not change while the button
     * is pressed.
     */
    private void updateIconPaint() {
        // The icon tint is the background color adjusted by iconColorLightup. It is recomputed
        // whenever the background color changes.
        this.iconColor = Utils.getHighlightColor(this.defaultColor, iconColorLightup);
        this.iconPaint.setColor(this.iconColor);
    }
}
