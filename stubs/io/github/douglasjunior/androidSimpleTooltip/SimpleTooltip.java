// Stand-in for io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip (not served here).
// Only the Builder calls the app makes. show() puts the text, with an arrow pointing at the
// anchor, in a PopupWindow above the anchor (Gravity.TOP) or below it (any other gravity),
// centred on it; a touch on the tip or outside it dismisses it.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Unlike the library, build() checks neither the context nor the anchor view and fills in no
 * default colours or arrow size. Any colour left unset stays 0, which is transparent, and an unset
 * arrow size gives a zero-sized arrow. Left and right gravity, which the library places beside the
 * anchor, put the tip below it here.
 */
public class SimpleTooltip {

    private final View anchorView;
    private final int gravity;
    private final View contentView;
    private final PopupWindow popupWindow;

    private SimpleTooltip(Builder builder) {
        Context context = builder.context;
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        boolean above = gravity == Gravity.TOP;

        TextView textView = new TextView(context);
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        textView.setBackgroundColor(builder.backgroundColor);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        ArrowView arrowView = new ArrowView(context, builder.arrowColor, above);
        arrowView.setLayoutParams(new LinearLayout.LayoutParams(
                Math.round(builder.arrowWidth), Math.round(builder.arrowHeight)));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        if (above) {
            layout.addView(textView);
            layout.addView(arrowView);
        } else {
            layout.addView(arrowView);
            layout.addView(textView);
        }
        contentView = layout;

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows the tip once the anchor is attached to its window (the popup needs the window's token).
     */
    public void show() {
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                int maxWidth = anchorView.getRootView().getWidth();
                contentView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                int x = location[0] + (anchorView.getWidth() - contentView.getMeasuredWidth()) / 2;
                int y = gravity == Gravity.TOP
                        ? location[1] - contentView.getMeasuredHeight()
                        : location[1] + anchorView.getHeight();
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
            }
        });
    }

    /**
     * A triangle filling the view, its point towards the anchor.
     */
    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final boolean pointDown;

        ArrowView(Context context, int color, boolean pointDown) {
            super(context);
            paint.setColor(color);
            this.pointDown = pointDown;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            Path path = new Path();
            if (pointDown) {
                path.moveTo(0, 0);
                path.lineTo(w, 0);
                path.lineTo(w / 2, h);
            } else {
                path.moveTo(0, h);
                path.lineTo(w, h);
                path.lineTo(w / 2, 0);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text;
        private int gravity;
        private int backgroundColor;
        private int textColor;
        private float arrowHeight;
        private float arrowWidth;
        private int arrowColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder arrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder arrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
