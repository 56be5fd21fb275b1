/*
 * A check box built on RoundButton that shows an optional checked icon in place of its normal icon
 * while checked. A click toggles the state with notification. setChecked redraws on every real
 * change and then tells one listener. A flag drops nested notifications raised from inside that
 * listener.
 */
package net.zenrifen.widgets.checkbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.zenrifen.widgets.R;
import net.zenrifen.widgets.buttons.RoundButton;

public class RoundCheckBox extends RoundButton implements ICheckable, HasCheckedChangeListener {
  private boolean isChecked;
  private Drawable checkedIcon;
  private boolean mBroadcasting;
  private OnCheckedChangeListener mOnCheckedChangeListener;

  public RoundCheckBox(Context context) {
    this(context, null);
  }

  public RoundCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Being clickable lets taps reach performClick, which does the toggling.
    setClickable(true);
  }

  @Override
  public void setOnCheckedChangeListener(OnCheckedChangeListener mOnCheckedChangeListener) {
    this.mOnCheckedChangeListener = mOnCheckedChangeListener;
  }

  @Override
  protected void init(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCheckBox);
      checkedIcon = a.getDrawable(R.styleable.RoundCheckBox_rc_icon_checked);
      a.recycle();
    }
    super.init(context, attrs);
  }

  @Override
  public boolean performClick() {
    toggle();
    return super.performClick();
  }

  @Override
  protected Drawable getIcon() {
    // Falls back to the normal icon when unchecked, or when no checked icon was given.
    return isChecked && checkedIcon != null ? checkedIcon : super.getIcon();
  }

  @Override
  protected void setIconBounds(int l, int t, int r, int b) {
    super.setIconBounds(l, t, r, b);
    // checkedIcon is only set when rc_icon_checked is given in XML.
    if (checkedIcon != null) {
      // Both icons get the same bounds, so switching state does not move or resize the drawn icon.
      checkedIcon.setBounds(l, t, r, b);
    }
  }

  @Override
  public void setChecked(boolean checked) {
    setChecked(checked, true);
  }

  @Override
  public void setChecked(boolean checked, boolean fireEvent) {
    if (isChecked != checked) {
      isChecked = checked;
      // The view redraws before notifying, and it also redraws for nested changes made by the
      // listener.
      invalidate();
      // A change made from inside the listener is not reported again, which prevents recursive
      // callbacks.
      if (!mBroadcasting && fireEvent) {
        mBroadcasting = true;
        if (mOnCheckedChangeListener != null) {
          mOnCheckedChangeListener.onCheckedChanged(this, isChecked);
        }
        mBroadcasting = false;
      }
    }
  }

  @Override
  public boolean isChecked() {
    return isChecked;
  }

  @Override
  public void toggle() {
    toggle(true);
  }

  @Override
  public void toggle(boolean updateListener) {
    setChecked(!isChecked, updateListener);
  }
}
