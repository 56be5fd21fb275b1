package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import net.zenrifen.widgets.buttons.RoundButton;
import net.zenrifen.widgets.checkbox.RoundCheckBox;

import org.junit.Test;

/** The widget library's buttons and check boxes built in code, with an icon that is not a bitmap. */
public class ControlsTest extends AppTest {

    @Test
    public void iconSitsInsideTheButtonAtItsEnd() {
        // built in code, the icon sits at the right end, centred in the height and kept inside
        RoundButton button = new RoundButton(context);
        ShapeDrawable icon = icon();
        button.setIcon(icon);
        button.layout(0, 0, 200, 48);
        assertEquals(new Rect(166, 14, 186, 34), icon.getBounds());
    }

    @Test
    public void checkBoxWithoutCheckedIconDrawsChecked() {
        RoundCheckBox box = new RoundCheckBox(context);
        ShapeDrawable icon = icon();
        box.setIcon(icon);
        box.layout(0, 0, 200, 48);
        box.performClick();
        box.draw(new Canvas(Bitmap.createBitmap(200, 48, Bitmap.Config.ARGB_8888)));
        assertEquals(new Rect(166, 14, 186, 34), icon.getBounds());
    }

    private static ShapeDrawable icon() {
        ShapeDrawable icon = new ShapeDrawable(new OvalShape());
        icon.setIntrinsicWidth(20);
        icon.setIntrinsicHeight(20);
        return icon;
    }
}
