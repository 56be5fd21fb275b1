package net.zenrifen.widgets.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import net.zenrifen.widgets.HasTitle;
import net.zenrifen.widgets.R;
import net.zenrifen.widgets.Utils;

/**
 * Base for text-and-icon buttons: it keeps normal and pressed fill paints, a text paint and an
 * optional icon, and tracks the pressed state itself through touchProcessing. Subclasses do the
 * drawing.
 */
public abstract class AbstractButton extends View implements HasTitle {


    // =========================================================================
    // Static constants
    // =========================================================================

    private static final int PRESSED_COLOR_LIGHTUP = 25;


    // =========================================================================
    // Fields
    // =========================================================================

    protected Context context;
    
    protected Paint normalPaint;
    protected Paint pressedPaint;
    
    protected int pressedColor;
    protected int defaultColor;
    
    protected Drawable icon;
    
    // Icon bounds
    public int iconBoundsLeft;
    public int iconBoundsTop;
    public int iconBoundsRight;
    public int iconBoundsBottom;
    
    protected boolean isPressed = false;
    
    // Has icon
    protected int iconHeight;
    
    // Has label
    protected CharSequence text;
    
    // Alignment of text label
    private Paint.Align textPaintAlignment;

    protected TextPaint textPaint;
    protected int textSize;
    protected Bitmap bitmapIcon;
    
    
    // =========================================================================
    // Constructors
    // =========================================================================
    
    public AbstractButton(Context context) {
        this(context, null);
    }

    public AbstractButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // init is overridable and runs from the constructor, so a subclass override runs before
        // the subclass field initializers do. RoundButton depends on this and creates its icon
        // paint inside init.
        this.init(context, attrs);
    }
    
    
    // =========================================================================
    // Methods
    // =========================================================================

    @Override
    public void setEnabled(boolean isEnable) {
        super.setEnabled(isEnable);
    }


    /**
     * Read attributes of view and store it references in local fields.
     * 
     * @param context can be used as reference for context to get resources, to paint and etc.
     * @param attrs is interface to parse element attributes.
     */
    protected void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Create all need paint`s
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);

        this.normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setStyle(Paint.Style.FILL);

        this.pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pressedPaint.setStyle(Paint.Style.FILL);

        // Set up default values
        int backgroundColor = Color.GRAY;
        int textColor = Color.BLACK;

        // Initialize AbstractButton attributes
        if (attrs != null) {
            // Every styled attribute is read only when attrs is non-null. With the one-argument
            // constructor, textSize stays 0, there is no icon, and textPaintAlignment stays null.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractButton);
            backgroundColor = a.getColor(R.styleable.AbstractButton_ab_background_color, backgroundColor);
            textColor = a.getColor(R.styleable.AbstractButton_ab_text_color, textColor);
            this.setIcon(a.getDrawable(R.styleable.AbstractButton_ab_icon));
            this.textSize = a.getDimensionPixelSize(R.styleable.AbstractButton_ab_text_size, Utils.dpToPx(18));

            this.setEnabled(a.getBoolean(R.styleable.AbstractButton_ab_enabled, isEnabled()));

            // 0 means LEFT, 1 means CENTER (the default) and 2 means RIGHT. Any other value
            // matches no case and leaves textPaintAlignment null.
            int textAlign = a.getInteger(R.styleable.AbstractButton_ab_text_align, 1);

            switch (textAlign) {
                case 0:
                    this.textPaintAlignment = Paint.Align.LEFT; break;
                case 1:
                    this.textPaintAlignment = Paint.Align.CENTER; break;
                case 2:
                    this.textPaintAlignment = Paint.Align.RIGHT; break;
            }

            textPaint.setTextAlign(textPaintAlignment);

            a.recycle();

            // Initialize next system attributes
            int []attributesSet = new int[] {
                    android.R.attr.background,
                    android.R.attr.text,
            };

            // Reads android:background and android:text. Index 1 is the position of text in
            // attributesSet, so the two arrays must stay in the same order.
            a = context.obtainStyledAttributes(attrs, attributesSet);
            this.text = a.getText(1);

            a.recycle();
        }

        // false skips invalidate() because the view is still being constructed. textSize is 0 here
        // when attrs is null.
        this.setTextSize(this.textSize, false);
        this.setTextColor(textColor, false);
        this.setBackgroundColor(backgroundColor, false);
    }


    @Override
    public boolean performClick() {
        // The click sound plays only when super.performClick() returns false. That is the case
        // where no listener handled the click, since in that case the framework has not played it.
        final boolean handled = super.performClick();
        if (! handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }

        return handled;
    }
    
    
    /**
     * Set up drawable for button like an icon.
     * @param icon
     */
    public void setIcon(Drawable icon) {
        this.setIcon(icon, false);
    }
    
    
    public void setIcon(Drawable icon, boolean isInvalidated) {
        this.icon = icon;
        
        if (this.icon != null) {
            // iconHeight is the bitmap's pixel height, or the drawable's own height for other kinds.
            this.bitmapIcon = this.icon instanceof BitmapDrawable ? ((BitmapDrawable)this.icon).getBitmap() : null;
            this.iconHeight = this.bitmapIcon != null ? this.bitmapIcon.getHeight() : this.icon.getIntrinsicHeight();
            // Applies the stored bounds, which are all 0 until a subclass sets them. The drawable
            // is therefore empty until layout assigns real bounds.
            setIconBounds();
        }
        
        if (isInvalidated)
            invalidate();
    }
    
    public Paint.Align getTextPaintAlignment(){
    	return textPaintAlignment;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The non-short-circuit | makes sure super.onTouchEvent always runs, so click handling
        // still happens even after touchProcessing returns true.
        return touchProcessing(this, event)
                | super.onTouchEvent(event);
    }

    
    protected boolean touchProcessing(AbstractButton view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A disabled button gets no pressed highlight on DOWN and returns false, leaving the
            // result to super.onTouchEvent.
            if (isEnabled()) {
                view.isPressed = true;
                view.invalidate();
                return true;
            }

            return false;

        case MotionEvent.ACTION_UP:
            // fall through
        case MotionEvent.ACTION_CANCEL:
            // Both UP and CANCEL clear the pressed state, so a cancelled gesture does not leave
            // the button highlighted.
            view.isPressed = false;
            view.invalidate();
        }// switch

        return false;
    }
    
    
    // ============================================
    // Setters
    // ============================================
    
    
    /**
     * Store text size and validate view.
     * @param textSize is a size ot the text.
     */
    public void setTextSize(int textSize) {
        this.setTextSize(textSize, true);
    }
    
    
    /**
     * Store text size and validate view in the case of isInvalidated is true.
     * @param textSize is a size ot the text.
     * @param isInvalidated if true, view will be invalidated and immediately rendered.
     */
    public void setTextSize(int textSize, boolean isInvalidated) {
        textPaint.setTextSize(textSize);

        if (isInvalidated)
            invalidate();
    }
    
    
    /**
     * Set up text color and validate view.
     * @param textColor is color of the text.
     */
    public void setTextColor(int textColor) {
        this.setTextColor(textColor, true);
    }
    
    
    /**
     * Set up text color and validate view in the case of isInvalidated is true.
     * @param textColor is color of the text.
     * @param isInvalidated if true, view will be invalidated and immediately rendered.
     */
    public void setTextColor(int textColor, boolean isInvalidated) {
        textPaint.setColor(textColor);

        if (isInvalidated)
            invalidate();
    }
    
    
    /**
     * Set up background color and validate view.
     * @param backgroundColor is color of the background.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.setBackgroundColor(backgroundColor, true);
    }
    
    
    /**
     * Set up background color and validate view in the case of isInvalidated is true.
     * @param backgroundColor is color of the background.
     * @param isInvalidated if true, view will be invalidated and immediately rendered.
     */
    public void setBackgroundColor(int backgroundColor, boolean isInvalidated) {
        this.defaultColor = backgroundColor;
        // The pressed color is always derived from the background color with the fixed
        // PRESSED_COLOR_LIGHTUP of 25. Each background change recomputes it.
        this.pressedColor = Utils.getHighlightColor(this.defaultColor, PRESSED_COLOR_LIGHTUP);

        this.normalPaint.setColor(this.defaultColor);
        this.pressedPaint.setColor(this.pressedColor);

        if (isInvalidated)
            invalidate();
    }
    
    
    public int getTextColor() {
        return textPaint.getColor();
    }
    
    /**
     * Store text label.
     * @param title
     */
    public void setText(String title) {
        this.text = title;
        invalidate();
    }
    
    /**
     * Sets the pressed look directly, outside of touch handling. The next DOWN, UP or CANCEL will
     * overwrite it.
     */
    public void setActive(boolean b){
    	isPressed = b;
    	invalidate();
    }

    @Override
    public void setTitle(String title) {
        this.text = title;
        invalidate();
    }

    // ============================================
    // Protected Methods
    // ============================================

    /**
     * Returns drawable of button icon.
     * @return Drawable
     */
    protected Drawable getIcon(){
        return this.icon;
    }


    /**
     * Apply the stored icon bounds to the icon drawable.
     */
    protected void setIconBounds() {
        this.setIconBounds(this.iconBoundsLeft, this.iconBoundsTop, this.iconBoundsRight, this.iconBoundsBottom);
    }

    /**
     * Store icon bounds and apply them to the icon drawable.
     */
    protected void setIconBounds(int left, int top, int right, int bottom) {
        this.iconBoundsLeft = left;
        this.iconBoundsTop = top;
        this.iconBoundsRight = right;
        this.iconBoundsBottom = bottom;

        // Throws NullPointerException if icon is null. Callers must only call this after checking
        // that an icon is set.
        this.icon.setBounds(left, top, right, bottom);
    }
}
