/*
 * Theme-picker item built from a LinearLayout that inflates theme_item into itself. Its image,
 * title text and title color come from the standard src, text and textColor XML attributes. Its
 * highlight color comes from the theme_selector attribute of AppTheme, and setSelected switches
 * the container background between that color and transparent.
 */
package net.zenrifen.w_grapher.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zenrifen.w_grapher.R;

public class ThemeView extends LinearLayout {

    private final RelativeLayout themeItemContainer;
    private TextView themeTitle;
    private ImageView themeImage;

    /**
     * Read from AppTheme, not from the Context's current theme, so it does not vary with the
     * active theme.
     */
    private final int themeSelectColor;

    public ThemeView(Context context) {
        this(context, null);
    }

    public ThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The getter indices 0, 1 and 2 below follow the order of this array. Reordering it would
        // mix up the attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
            android.R.attr.src, android.R.attr.text, android.R.attr.textColor
        });

        // A missing src gives -1, which skips setImageResource below.
        int imageRes = a.getResourceId(0, -1);
        CharSequence titleText = a.getText(1);
        // A missing textColor gives -1, which as an ARGB int is opaque white.
        int titleColor = a.getColor(2, -1);
        a.recycle();

        TypedArray theme = context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{R.attr.theme_selector});
        themeSelectColor = theme.getColor(0, -1);
        theme.recycle();

        // Attaches the inflated children to this view. It must run before the findViewById calls,
        // or they would return null.
        inflate(getContext(), R.layout.theme_item, this);

        themeItemContainer = (RelativeLayout) findViewById(R.id.themeItemContainer);
        themeTitle = (TextView) findViewById(R.id.themeTitle);
        themeImage = (ImageView) findViewById(R.id.themeImage);

        themeTitle.setText(titleText);
        themeTitle.setTextColor(titleColor);
        if (imageRes != -1) {
            themeImage.setImageResource(imageRes);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            themeItemContainer.setBackgroundColor(themeSelectColor);
        } else {
            // 0 is a fully transparent ARGB color, which clears the highlight.
            themeItemContainer.setBackgroundColor(0);
        }
    }
}
