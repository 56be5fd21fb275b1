/*
 * Tests ResultActivity, the screen reached after entering today's weight in DetailsActivity when
 * an aim is stored. Each test seeds the aim and earlier weighings, then uses weighToday to go from
 * a start screen to the result. It checks the texts, the hand and goblet animations (sampled
 * halfway through), whether the cheer sound was created and played, and which screen Continue
 * returns to. A create listener collects every MediaPlayer the screen makes, so the sound checks
 * count players instead of inspecting audio.
 */
package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.widgets.Metrics;
import net.zenrifen.widgets.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The result screen shown after today's weighing when an aim is set. Native graphics, as the
 * animation paths are measured with PathMeasure, which the legacy graphics shadows do not follow.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultTest extends AppTest {

    /**
     * Filled by the create listener registered in sound(). Its size is the number of times a
     * result screen played the sound.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void sound() {
        // the raw sound as MediaPlayer.create(context, R.raw.yay) opens it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.yay),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void losingTowardAim() {
        UserProperties.setAim(context, 170);
        weigh(10, 180);
        ResultActivity result = weighToday(MainActivity.class, 80);

        // 180 lbs to 80 kg is 1.6 kg lost; 80 kg is 2.9 kg above the aim
        assertEquals("Congratulations!", text(result, R.id.result_title));
        assertEquals("You lost 1.6 kg", text(result, R.id.result_achievement));
        assertEquals("2.9 kg to your aim", text(result, R.id.result_to_aim));
        // Halfway through its animation the first hand must already be more than 150 dp above its
        // start, since a negative Y offset means upward.
        assertTrue(halfway(result, R.id.hand1, Matrix.MTRANS_Y) < -Utils.dpToPx(150));
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        result.findViewById(R.id.result_continue).performClick();
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Continue goes back to the screen the weighing started from, marking the return with
        // RETURN_AFTER_DETAILS_EXTRA.
        assertTrue(back.getBooleanExtra(Constants.RETURN_AFTER_DETAILS_EXTRA, false));
    }

    @Test
    public void gainingTowardAim() {
        // Aim and weighings are given in pounds through kgToLbs, so the screen's kilogram figures
        // come out whole: 71 − 70 = 1.0 gained and 75 − 71 = 4.0 to go.
        UserProperties.setAim(context, (float) Metrics.kgToLbs(75));
        weigh(10, Metrics.kgToLbs(70));
        ResultActivity result = weighToday(MainActivity.class, 71);
        assertEquals("Congratulations!", text(result, R.id.result_title));
        assertEquals("You gained 1.0 kg", text(result, R.id.result_achievement));
        assertEquals("4.0 kg to your aim", text(result, R.id.result_to_aim));
        assertNull(result.findViewById(R.id.goblet).getAnimation());

        // reaching the aim brings the goblet in with the hands
        result = weighToday(MainActivity.class, 76);
        assertEquals("You reached your aim!", text(result, R.id.result_achievement));
        assertEquals(View.GONE, result.findViewById(R.id.result_to_aim).getVisibility());
        assertTrue(halfway(result, R.id.goblet, Matrix.MTRANS_X) > Utils.dpToPx(200));
        assertTrue(halfway(result, R.id.hand4, Matrix.MTRANS_Y) < -Utils.dpToPx(150));

        // lost while aiming higher
        result = weighToday(MainActivity.class, 69);
        assertEquals("Keep going, you can do it", text(result, R.id.result_title));
        assertEquals(2, players.size());
    }

    @Test
    public void changesAwayFromAimOrNone() {
        UserProperties.setAim(context, 170);
        weigh(10, 180);
        // A weighing two days back of 80 kg. Today's 81 kg is a gain while the 170 lbs (about 77.1
        // kg) aim lies below, so there is no achievement line, no hand animation and no sound.
        weigh(2, (float) Metrics.kgToLbs(80));
        // gained while aiming lower
        ResultActivity result = weighToday(MainActivity.class, 81);
        assertEquals("Keep going, you can do it", text(result, R.id.result_title));
        assertEquals(View.GONE, result.findViewById(R.id.result_achievement).getVisibility());
        assertNull(result.findViewById(R.id.hand1).getAnimation());
        // no change
        result = weighToday(MainActivity.class, 80);
        assertEquals("Your weight stayed the same", text(result, R.id.result_title));
        assertTrue(players.isEmpty());
    }

    @Test
    public void soundToggleIsKept() {
        // With sound off at the start no player is created. Each tap on the button flips the
        // stored mode and swaps its drawable.
        UserProperties.setSoundMode(context, false);
        UserProperties.setAim(context, 170);
        weigh(10, 180);
        ResultActivity result = weighToday(TableActivity.class, 80);
        assertTrue(players.isEmpty());
        ImageView button = (ImageView) result.findViewById(R.id.sound_button);
        Object off = button.getDrawable();

        button.performClick();
        assertTrue(UserProperties.getSoundMode(context));
        assertNotSame(off, button.getDrawable());
        button.performClick();
        assertFalse(UserProperties.getSoundMode(context));

        // opened from the table, continue goes back to the table
        result.findViewById(R.id.result_continue).performClick();
        assertEquals(TableActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    /** Adds today's weighing of the given kilograms from the screen; returns the result screen. */
    private ResultActivity weighToday(Class<? extends Activity> screen, int kg) {
        // Each start screen's addWeight button starts DetailsActivity. Done there starts
        // ResultActivity, and each started intent is replayed into a fresh activity. The weight is
        // set as whole kilograms on weightPicker1 with 0 tenths on weightPicker2.
        Activity start = Robolectric.buildActivity(screen).setup().get();
        start.findViewById(R.id.addWeight).performClick();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ((NumberPicker) details.findViewById(R.id.weightPicker1)).setValue(kg);
        ((NumberPicker) details.findViewById(R.id.weightPicker2)).setValue(0);
        details.findViewById(R.id.doneButton).performClick();
        return Robolectric.buildActivity(ResultActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view's offset (MTRANS_X or MTRANS_Y) halfway through its animation. */
    private static float halfway(Activity activity, int id, int offset) {
        View view = activity.findViewById(id);
        Animation animation = view.getAnimation();
        // The animation is initialised with the view's size and a 1080×1920 parent. It is then
        // sampled from a start time of 0 at half of computeDurationHint, so the result does not
        // depend on the real clock.
        animation.initialize(view.getWidth(), view.getHeight(), 1080, 1920);
        Transformation t = new Transformation();
        animation.setStartTime(0);
        animation.getTransformation(animation.computeDurationHint() / 2, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // getValues fills the 3×3 matrix row by row, so MTRANS_X and MTRANS_Y pick out the
        // horizontal and vertical translation.
        return values[offset];
    }
}
