/*
 * Draws a filled circle, white unless ed_color says otherwise, centred horizontally with its top
 * edge touching the top of the view. The view takes no focus or clicks and has a transparent
 * background, so it serves only as decoration.
 */
package net.zenrifen.widgets.decorations;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.zenrifen.widgets.R;

public class EllipseDecoration extends View {
  private int centerX;
  private int radius = 100;

  private Paint circlePaint;

  public EllipseDecoration(Context context) {
    super(context);
    init(context, null);
  }

  public EllipseDecoration(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    setFocusable(false);
    setClickable(false);
    setBackgroundColor(Color.TRANSPARENT);

    circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    circlePaint.setStyle(Paint.Style.FILL);

    int color = Color.WHITE;
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EllipseDecoration);
      color = a.getColor(R.styleable.EllipseDecoration_ed_color, color);
      // The default of 100 is in pixels, not dp, as without attrs.
      radius = a.getDimensionPixelSize(R.styleable.EllipseDecoration_ed_radius, 100);
      a.recycle();
    }
    // setColor skips invalidation here; setRadius invalidates.
    setColor(color, false);
    setRadius(radius);
  }


  private void setRadius(int radius) {
    setRadius(radius, true);
  }

  private void setRadius(int radius, boolean invalidate) {
    this.radius = radius;
    if (invalidate) invalidate();
  }

  public void setColor(int color) {
    setColor(color, true);
  }

  public void setColor(int color, boolean invalidate) {
    circlePaint.setColor(color);
    if (invalidate) {
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The centre's y equals the radius, so with radius 100 the circle spans y 0 to 200 and is
    // clipped if the view is shorter.
    canvas.drawCircle(centerX, radius, radius, circlePaint);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // This is recomputed on each resize so the circle stays centred; for a 300 px wide view,
    // centerX is 150.
    this.centerX = w / 2;
  }

}
