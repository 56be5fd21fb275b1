/*
 * Vertical LinearLayout that shrinks to the summed height of its first alwaysVisible non-GONE
 * children and grows back to the height of all of them, animating between the two. Collapse and
 * expand build a MyExpandAnimation from two getHeight results. Each frame of that animation writes
 * overridenHeight and blockLayout and requests a layout, so onMeasure reports the last real width
 * with the animated height while onLayout leaves children in place. Animations started with
 * fireEvent end in onAnimationEnd, which passes the already updated isCollapsed to every
 * registered ExpandStateListener.
 */
package net.zenrifen.widgets.panels;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

import net.zenrifen.widgets.R;

public class LinearExpandablePanel extends LinearLayout implements Animation.AnimationListener, Expandable {
    private static int instanceCount = 0;
    private int instanceIndex = 0;

    public LinearExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearExpandablePanel);

            // Field initializers run before this body, so the defaults passed here are one
            // always-visible child, collapsed, and the anim_quick resource duration.
            alwaysVisible = a.getInt(R.styleable.LinearExpandablePanel_lep_children_always_visible, alwaysVisible);
            isCollapsed = a.getBoolean(R.styleable.LinearExpandablePanel_lep_collapsed, isCollapsed);
            animationDuration = a.getInteger(R.styleable.LinearExpandablePanel_lep_animation_duration, animationDuration);

            a.recycle();
        }

        setOrientation(VERTICAL);

        instanceIndex = instanceCount ++;
    }

    /**
     * Если высота элемента change и рисуемая его высота(неизвестно откуда) разные,
     * то после первой попытки зарисовки вызываем этот метод для корректной отрисовки
     * следующий раз. вызывать его, только если она действительно не совпадает.
     */
    public void forceLayoutChange() {
        // The saved height lets one onMeasure take the real path through super.onMeasure, which
        // re-measures children and refreshes measuredWidth. The override then comes back for later
        // passes. Clearing blockLayout lets that pass lay out the children too.
        savedOverridenHeight = overridenHeight;
        overridenHeight = -1;
        blockLayout = false;
        requestLayout();
    }

    private int savedOverridenHeight = -1;
    private int overridenHeight = -1;
    private Integer measuredWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // -1 means no override: measure normally and remember the width, which overridden passes
        // reuse because only the height is animated.
        if (overridenHeight == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measuredWidth = this.getMeasuredWidth();
            if (savedOverridenHeight != -1) {
                overridenHeight = savedOverridenHeight;
                savedOverridenHeight = -1;
            }
        } else {
            setMeasuredDimension(measuredWidth, overridenHeight);
        }
    }
    private boolean blockLayout;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While blocked, the panel's own bounds still change but children keep the positions of
        // the last real layout.
        if (!blockLayout) {
            super.onLayout(changed, l, t, r, b);
        }
    }

    public LinearExpandablePanel(Context context) {
        this(context, null);
    }

    private int alwaysVisible = 1;
    private boolean isCollapsed = true;
    private int animationDuration = getResources().getInteger(R.integer.anim_quick);

    /**
     * Экстренное свёртывание контентной части в начале.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Deferred with a post so the collapsed height is computed after attach rather than during
        // it. A panel that starts collapsed is then pinned to that height, while an expanded one
        // keeps normal measuring.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (LinearExpandablePanel.this.isCollapsed) {
                    overridenHeight = getHeight(true);
                    requestLayout();
                }
            }
        });
    }

    @Override
    public void collapse() {
        collapse(false);
    }

    @Override
    public void collapse(boolean fireEvent) {
        collapse(fireEvent, true);
    }

    @Override
    public void collapse(boolean fireEvent, boolean withAnimation) {
        // When already collapsed nothing happens: no animation and no listener call. The flag
        // flips before the animation starts, so isCollapsed() and listeners see the target state
        // even mid-animation.
        if (!this.isCollapsed) {
            // TODO: может надо сделать на время анимации this.clickable = false
            this.isCollapsed = true;
            // Goes from the height of all non-GONE children down to that of the first
            // alwaysVisible ones. With withAnimation false the duration is 0 and the panel jumps
            // to the end height.
            MyExpandAnimation a = new MyExpandAnimation(getHeight(false), getHeight(true));
            a.setDuration(withAnimation ? animationDuration : 0);
            if (fireEvent) {
                a.setAnimationListener(this);
            }
            startAnimation(a);
        }

    }

    @Override
    public boolean isCollapsed() {
        return isCollapsed;
    }

    @Override
    public void expand() {
        expand(false);
    }

    @Override
    public void expand(boolean fireEvent) {
        expand(fireEvent, true);
    }

    @Override
    public void expand(boolean fireEvent, boolean withAnimation) {
        // Mirror of collapse: does nothing when already expanded, otherwise animates from the
        // collapsed height up to the full height.
        if (isCollapsed) {
            isCollapsed = false;
            MyExpandAnimation a = new MyExpandAnimation(getHeight(true), getHeight(false));
            a.setDuration(withAnimation ? animationDuration : 0);
            if (fireEvent) {
                a.setAnimationListener(this);
            }
            startAnimation(a);
        }

    }

    /**
     * With onlyVisible, stops after alwaysVisible non-GONE children. Each height includes the top
     * and bottom margins.
     */
    private int getHeight(boolean onlyVisible) {
        int newHeight = 0;
        int shown = 0;
        int childCount = this.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);


                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                // The post-increment counts exactly alwaysVisible children. With alwaysVisible 1,
                // the first non-GONE child sees 0 >= 1 false and is added, and the second sees 1
                // >= 1 and stops the loop. alwaysVisible 0 gives a height of 0.
                if (onlyVisible && shown++ >= alwaysVisible) {
                    break;
                }

                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int h;
                if (lp.height >= 0) {
                    h = lp.height;
                } else {
                    h = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                // Each child is measured at exactly the panel's current width, so the result
                // depends on the panel already having one.
                int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);

                measureChild(child, widthSpec, h);

                MarginLayoutParams p = (MarginLayoutParams) child.getLayoutParams();

                // заменяем измерение высоты
                int measuredHeight = child.getMeasuredHeight() + p.topMargin + p.bottomMargin;
                newHeight += measuredHeight;
            }
        }
        return newHeight;
    }

    private Set<ExpandStateListener> expandStateListeners = new HashSet<ExpandStateListener>();

    /**
     * The new listener is called at once with the current state. The set keeps one entry per
     * listener, so adding it again only repeats that immediate call.
     */
    public void addExpandStateListener(ExpandStateListener listener) {
        if (listener != null) {
            expandStateListeners.add(listener);
            listener.onStateChange(this, isCollapsed);
        }
    }

    public interface ExpandStateListener{
        void onStateChange(LinearExpandablePanel source, boolean collapsed);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        //nothing
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Reached only for animations started with fireEvent true, since only those get this panel
        // as their listener.
        for (ExpandStateListener l : expandStateListeners) {
            l.onStateChange(this, isCollapsed);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //nothing
    }

    /**
     * Пример стандартного анимационного изменения высоты.
     */
    public class MyExpandAnimation extends Animation
    {
        private final int startHeight;
        private final int endHeight;
        private final int delta;
        private final long duration;

        public MyExpandAnimation(int startHeight, int endHeight)
        {
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            this.delta = endHeight - startHeight;
            this.duration = 800;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation)
        {
            // duration cancels out inside calculate, where time becomes 2 * interpolatedTime for a
            // cubic ease-in-out. Take 100 to 300 (delta 200): 0.25 gives t 0.5 and 100 + 100 *
            // 0.125 = 112. 0.75 gives t -0.5 after subtracting 2, and 100 + 100 * 1.875 = 287.
            overridenHeight = (int)calculate(duration * interpolatedTime, startHeight, delta, duration);
            blockLayout = true;
            // The final frame sets the exact end height, dropping any rounding from the cast, and
            // re-enables child layout.
            if (interpolatedTime == 1f) {
                overridenHeight = endHeight;
                blockLayout = false;
            }
            requestLayout();
        }
        private float calculate(float time, float b, float c, float d) {
            time /= d/2;
            if (time < 1) {
                return c/2*time*time*time + b;
            } else {
                time -= 2;
                return c/2*(time*time*time + 2) + b;
            }
        }

        @Override
        public boolean willChangeBounds()
        {
            return true;
        }
    }
}
