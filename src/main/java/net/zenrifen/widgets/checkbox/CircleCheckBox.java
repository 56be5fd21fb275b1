/*
 * Draws a circular check box on top of CircleButton. The ring's stroke turns checkedColor while
 * checked, and a centred title is drawn after the button itself. A click toggles the state, which
 * notifies a single listener and redraws. A guard flag keeps a listener that changes the state
 * again from being notified recursively. Size, colours and title come from XML attributes, or from
 * defaults when the view is built in code.
 */
package net.zenrifen.widgets.checkbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import net.zenrifen.widgets.HasTitle;
import net.zenrifen.widgets.R;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.CircleButton;

public class CircleCheckBox extends CircleButton implements ICheckable, HasTitle, HasCheckedChangeListener {

  /**
   * These defaults apply when the view is built without attributes; XML without ccb_stroke_width
   * gives 4 dp, not 5.
   */
  private int cStrokeWidth = Utils.dpToPx(5);
  private int textSize = Utils.dpToPx(18);
  private int textColor = Color.BLACK;
  private int checkedColor = Color.WHITE;

  private boolean checked;
  private boolean mBroadcasting;
  private OnCheckedChangeListener mOnCheckedChangeListener;
  private TextPaint textPaint;
  protected CharSequence text;

  public CircleCheckBox(Context context) {
    this(context, null);
  }

  public CircleCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleCheckBox);
      checkedColor = a.getColor(R.styleable.CircleCheckBox_ccb_checked_color, Color.WHITE);
      cStrokeWidth = a.getDimensionPixelSize(R.styleable.CircleCheckBox_ccb_stroke_width, Utils.dpToPx(4));
      textSize = a.getDimensionPixelSize(R.styleable.CircleCheckBox_ccb_text_size, Utils.dpToPx(18));
      textColor = a.getColor(R.styleable.CircleCheckBox_ccb_text_color, Color.BLACK);
      a.recycle();

      // Only index 1, android:text, is read from this array.
      a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.background, android.R.attr.text});
      text = a.getText(1);
      a.recycle();
    }
    // init() runs after the attributes are read so the paint and stroke pick up their colour and
    // size.
    init();
  }

  private void init() {
    textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setColor(textColor);
    textPaint.setTextSize(textSize);

    setStrokeWidth(cStrokeWidth, true);
  }

  @Override
  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    this.mOnCheckedChangeListener = listener;
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void setTitle(String title) {
    text = title;
    invalidate();
  }

  @Override
  protected void onAfterDraw(Canvas canvas) {
    if (text != null && text.length() > 0) {
      // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down.
      // This centres the text vertically on centerY instead of sitting on it.
      int yPos = (int) (centerY - ((textPaint.descent() + textPaint.ascent()) / 2));
      canvas.drawText(text.toString(), centerX, yPos, textPaint);
    }
  }

  @Override
  public boolean performClick() {
    // Toggling before super.performClick() means click listeners already see the new state.
    toggle();
    return super.performClick();
  }

  @Override
  protected Paint getStrokePaint() {
    // The unchecked ring uses the inherited color field.
    if (checked) {
      strokePaint.setColor(checkedColor);
    } else {
      strokePaint.setColor(color);
    }
    return strokePaint;
  }

  @Override
  public void setChecked(boolean checked) {
    setChecked(checked, true);
  }

  @Override
  public void setChecked(boolean checked, boolean fireEvent) {
    if (this.checked != checked) {
      this.checked = checked;
      // While a listener call is running, a nested change still updates the state but skips
      // notification and redraw here. The outer call redraws once the listener returns.
      if (!mBroadcasting) {
        if (fireEvent) {
          mBroadcasting = true;
          if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, this.checked);
          }
          mBroadcasting = false;
        }
        invalidate();
      }
    }
  }

  @Override
  public void toggle(boolean fireEvent) {
    setChecked(!isChecked(), fireEvent);
  }

  @Override
  public void toggle() {
    // This always notifies, unlike toggle(false).
    setChecked(!checked);
  }

}
