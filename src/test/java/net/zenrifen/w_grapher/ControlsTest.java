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
        ShapeDrawable icon = laidOutWithIcon(new RoundButton(context));
        // The 20 px icon sits (48 − 20) / 2 = 14 px from the top, and its right edge at 186 leaves
        // the same 14 px to the end of the 200 px width.
        assertEquals(new Rect(166, 14, 186, 34), icon.getBounds());
    }

    @Test
    public void checkBoxWithoutCheckedIconDrawsChecked() {
        RoundCheckBox box = new RoundCheckBox(context);
        ShapeDrawable icon = laidOutWithIcon(box);
        // Checking a box that has no checked icon must keep the same icon in place. The draw below
        // lets any bounds set while drawing count.
        box.performClick();
        box.draw(new Canvas(Bitmap.createBitmap(200, 48, Bitmap.Config.ARGB_8888)));
        assertEquals(new Rect(166, 14, 186, 34), icon.getBounds());
    }

    /** Gives the button a 20 px round icon and lays it out at 200 x 48. */
    private static ShapeDrawable laidOutWithIcon(RoundButton button) {
        ShapeDrawable icon = new ShapeDrawable(new OvalShape());
        icon.setIntrinsicWidth(20);
        icon.setIntrinsicHeight(20);
        button.setIcon(icon);
        // Laid out straight to 200 x 48 with no measure pass, so the icon bounds come only from
        // layout.
        button.layout(0, 0, 200, 48);
        return icon;
    }
}
