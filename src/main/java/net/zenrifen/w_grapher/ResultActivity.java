/*
 * Shows the outcome of a weight change passed in the launching intent, judged against the stored
 * first and last weights and the user's aim. onCreate binds views and loads the sound icons once.
 * onResume calls updateView, which resets the flags aimAchieved, congrat and animFlag, picks the
 * title, achievement and distance-to-aim texts, and chooses animations. Rising hands play for a
 * congratulation. A sliding goblet is added when the aim is reached. The cheer sound starts only
 * while the stored sound mode is on. The continue button goes back to the table or main screen
 * depending on the caller tag.
 */
package net.zenrifen.w_grapher;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.db.dto.WeightEntry;
import net.zenrifen.widgets.Animations;
import net.zenrifen.widgets.MediaUtils;
import net.zenrifen.widgets.Metrics;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.animation.PathInterpolatorDonut;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.buttons.RoundButton;

public class ResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the caller tag; the value "TABLE" makes the continue button open
     * TableActivity instead of MainActivity.
     */
    public static String CALLED_ACTIVITY = "CALLED_ACTIVITY";
    /**
     * Intent extra key for the signed weight change as a double; a negative value means weight was
     * lost.
     */
    public static String RESULT = "RESULT";

    private String calledActivity;
    /**
     * Signed change from the intent; its sign decides lost versus gained, while only its magnitude
     * is displayed.
     */
    private double result;

    /**
     * Set true at the start of each updateView and cleared only by fail branches; it is consulted
     * only when the aim is reached, to gate the goblet and hands.
     */
    private boolean animFlag = true;
    private TextView result_title;
    private TextView result_achievement;
    private TextView result_to_aim;
    private RoundButton result_continue;
    private RelativeLayout result_contrainer;
    private CircleButton sound_button;

    private Drawable soundOn;
    private Drawable soundOff;


    private ImageView hand1;
    private ImageView hand2;
    private ImageView hand3;
    private ImageView hand4;
    private ImageView goblet;

    /**
     * True when the last stored weight has reached the aim from the side the first weight started
     * on; it hides the distance-to-aim line and enables the goblet.
     */
    private boolean aimAchieved;
    /**
     * True when the congratulations title was shown; when the aim is not yet reached, this alone
     * triggers the hands animation.
     */
    private boolean congrat;
    /**
     * The player returned by MediaUtils.play, kept so updateSound can pause it when sound is
     * switched off.
     */
    private MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        portraitOnly();

        setContentView(R.layout.activity_result);

        result_contrainer = (RelativeLayout) findViewById(R.id.result_contrainer);
        result_continue = (RoundButton) findViewById(R.id.result_continue);
        result_title = (TextView) findViewById(R.id.result_title);
        result_achievement = (TextView) findViewById(R.id.result_achievement);
        result_to_aim = (TextView) findViewById(R.id.result_to_aim);
        sound_button = (CircleButton) findViewById(R.id.sound_button);
        hand1 = (ImageView) findViewById(R.id.hand1);
        hand2 = (ImageView) findViewById(R.id.hand2);
        hand3 = (ImageView) findViewById(R.id.hand3);
        hand4 = (ImageView) findViewById(R.id.hand4);
        goblet = (ImageView) findViewById(R.id.goblet);

        Intent intent = getIntent();
        calledActivity = intent.getStringExtra(CALLED_ACTIVITY);
        // A missing extra reads as 0, which is treated as no change and leads to the "remain" fail
        // texts.
        result = intent.getDoubleExtra(RESULT, 0);

        // Load button drawable from theme
        int[] themeAttrs = { R.attr.icon_sound_on, R.attr.icon_sound_off };
        // Both icons come from attributes of the AppTheme style; index 0 is the on icon and index
        // 1 the off icon, following the order of themeAttrs.
        TypedArray ta = getTheme().obtainStyledAttributes(R.style.AppTheme, themeAttrs);
        soundOn = ta.getDrawable(0);
        soundOff = ta.getDrawable(1);
        ta.recycle();

        initHandlers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume rather than once, so aim, unit or weights changed on other
        // screens show up when the user returns.
        updateView();
    }

    private void updateView() {
        // Must be reset here because the branches below only ever clear it; otherwise one fail
        // would suppress animations on every later resume.
        animFlag = true;
        float aim = UserProperties.getAim(this);
        int metric = UserProperties.getMetric(this);
        double displayResult = result;

        // With metric 1 the shown amount goes through Metrics.lbsToKg; the distance to aim below
        // gets the same conversion.
        if (metric == 1) {
            displayResult = Metrics.lbsToKg(displayResult);
        }

        // Zero counts as not lost, so an unchanged weight is handled by the gain side of each
        // branch.
        boolean lost = result < 0;
        displayResult = Math.abs(displayResult);

        WeightTable table = WeightTable.getInstance(this);
        WeightEntry firstWeight = table.getFirstWeight();
        WeightEntry lastWeight = table.getLastWeight();
        aimAchieved = false;
        congrat = false;
        // The goal direction is taken from the first stored weight: above the aim means losing is
        // the goal. Example: first 200, aim 180, result -3, last 195 gives the congratulations
        // title, the "you lost 3" text, aimAchieved false, and a distance of 15.
        if (firstWeight.getWeight() > aim) {
            aimAchieved = lastWeight.getWeight() <= aim;
            if (lost) {
                congrat = true;
                result_title.setText(getResources().getString(R.string.congratulations));
                result_achievement.setVisibility(View.VISIBLE);
                // While still above the aim the message names the amount lost; at or below it, the
                // aim-achieved text is shown instead.
                if (lastWeight.getWeight() > aim) {
                    result_achievement.setText(getResources().getString(R.string.congratulation_you_lost, Metrics.DECIMAL_FORMAT.format(displayResult), (metric == 1 ? getResources().getString(R.string.kg) : getResources().getString(R.string.lbs))));
                } else {
                    result_achievement.setText(getResources().getString(R.string.aim_achieved));
                }
            } else {
                // If the last weight already sits at or below the aim, aimAchieved is still true,
                // so clearing this flag is what stops the goblet and hands from playing.
                animFlag = false;
                if (result == 0) {
                    result_title.setText(getResources().getString(R.string.result_fail_remain));
                } else {
                    result_title.setText(getResources().getString(R.string.result_fail));
                }
                result_achievement.setVisibility(View.GONE);
            }
        } else if (firstWeight.getWeight() < aim){
            aimAchieved = lastWeight.getWeight() >= aim;
            if (lost) {
                result_title.setText(getResources().getString(R.string.result_fail));
                result_achievement.setVisibility(View.GONE);
                animFlag = false;
            } else {
                if (result == 0) {
                    result_title.setText(getResources().getString(R.string.result_fail_remain));
                    result_achievement.setVisibility(View.GONE);
                    animFlag = false;
                } else {
                    congrat = true;
                    result_title.setText(getResources().getString(R.string.congratulations));
                    result_achievement.setVisibility(View.VISIBLE);
                    if (lastWeight.getWeight() >= aim) {
                        result_achievement.setText(getResources().getString(R.string.aim_achieved));
                    } else {
                        result_achievement.setText(getResources().getString(R.string.congratulation_you_gain, Metrics.DECIMAL_FORMAT.format(displayResult), Helper.getMetricName(this, metric)));
                    }
                }
            }
        } else {// we are at the aim
            if (displayResult == 0) {
                if (lastWeight.getWeight() == aim) {
                    congrat = true;
                    result_title.setText(getResources().getString(R.string.congratulations));
                    aimAchieved = true;
                    result_achievement.setVisibility(View.VISIBLE);
                    result_achievement.setText(getResources().getString(R.string.aim_achieved));
                } else {
                    result_title.setText(getResources().getString(R.string.result_fail_remain));
                    result_achievement.setVisibility(View.GONE);
                }
            } else {
                if (lost) {
                    result_title.setText(getResources().getString(R.string.result_fail));
                    result_achievement.setVisibility(View.GONE);
                } else {
                    result_title.setText(getResources().getString(R.string.result_fail));
                    result_achievement.setVisibility(View.GONE);
                }
            }
        }
        // Not yet at the aim: show how far the last weight is from it, and play the hands only if
        // a congratulation was shown.
        if (!aimAchieved) {
            if (lastWeight != null) {
                // Math.abs makes the distance positive in either goal direction. Example: last
                // 195, aim 180 gives 15 before any unit conversion.
                double diff = Math.abs(lastWeight.getWeight() - aim);
                if (metric == 1) {
                    diff = Metrics.lbsToKg(diff);
                }
                String toAimStr = String.format(getResources().getString(R.string.result_to_aim), diff, Helper.getMetricName(this, metric));
                result_to_aim.setVisibility(View.VISIBLE);
                result_to_aim.setText(toAimStr);
            }
            if (congrat) {
                startAnimation(2);
            }
        } else {
            result_to_aim.setVisibility(View.GONE);
            // Aim reached: the goblet slides and the hands rise together, unless a fail branch
            // cleared animFlag.
            if (animFlag) {
                startAnimation(1);
                startAnimation(2);
            }
        }

        // Syncs the sound icon with the stored mode on every resume.
        updateSound();
    }

    private void initHandlers () {
        // All three views route to onClick, which tells them apart with equals.
        result_continue.setOnClickListener(this);
        result_contrainer.setOnClickListener(this);
        sound_button.setOnClickListener(this);
    }

    @Override
    protected Class getActivityClass() {
        return ResultActivity.class;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(result_contrainer)) {
            if (!aimAchieved && congrat) {
            }
        } else if (v.equals(result_continue)) {
            Intent intent;
            // The constant is compared first, so a null caller tag falls through to MainActivity.
            if ("TABLE".equals(calledActivity)) {
                intent = new Intent(this, TableActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            // The same extra is set on both routes.
            intent.putExtra(Constants.RETURN_AFTER_DETAILS_EXTRA, true);
            startActivity(intent);
        } else if(v.equals(sound_button)) {
            toggleSound();
        }
    }

    private void toggleSound() {
        // Flips the stored preference; updateSound then re-reads it from storage, so the icon
        // always matches what was saved.
        boolean soundMode = UserProperties.getSoundMode(this);
        UserProperties.setSoundMode(this, !soundMode);
        updateSound();
    }

    private void updateSound() {
        boolean soundState = UserProperties.getSoundMode(this);
        if (soundState) {
            sound_button.setImageDrawable(soundOn);
        } else {
            sound_button.setImageDrawable(soundOff);
            // Only a playing player is paused. Turning sound back on does not resume it, because
            // playback starts only in startAnimation.
            if(mp != null && mp.isPlaying()) {
                mp.pause();
            }
        }
    }

    /**
     * Type 1 slides the goblet; type 2 raises the hands and may play the cheer. Any other value
     * does nothing.
     */
    private void startAnimation(int type) {
        switch (type) {
            case 1: {
                Path path_right = new Path();
                float path_right_width = 1.0f;
                float path_right_height = 1.0f;
                // Curve in a unit square starting at (0,0). It climbs to full height by x = 0.4
                // along a bend, then runs flat to (1,1), so the goblet finishes its travel early
                // and holds.
                path_right.quadTo(0, path_right_height, path_right_width * 0.4f, path_right_height);
                path_right.lineTo(path_right_width, path_right_height);
                Interpolator interpolator_right = new PathInterpolatorDonut(path_right);

                AnimationSet anim_set_g = new AnimationSet(false);
                // Fill-after is set on both the set and its child, so the goblet stays at the end
                // position instead of snapping back.
                anim_set_g.setFillAfter(true);
                anim_set_g.setFillEnabled(true);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Half the screen width in dp, plus 110 dp, capped at 350 dp. Example: a 360 dp
                // screen gives 180 + 110 = 290 dp; a 600 dp screen gives 410, capped to 350.
                int w = Utils.pxToDp(displayMetrics.widthPixels) / 2;
                TranslateAnimation anim_right_g = new TranslateAnimation(0, Utils.dpToPx(Math.min(w + 110, 350)), 0, 0);
                anim_right_g.setInterpolator(interpolator_right);
                anim_right_g.setFillAfter(true);
                anim_right_g.setFillEnabled(true);
                anim_right_g.setDuration(2500);

                anim_set_g.addAnimation(anim_right_g);

                goblet.startAnimation(anim_set_g);
                break;
            }
            case 2: {
                int duration = 1800;
                Path path_up = new Path();
                float path_up_width = 1.0f;
                float path_up_height = 1.0f;
                float waveLength = 0.03f;
                float waveHeight = waveLength/2.0f;
                float clearedPart = 0.2f;
                // Path shape: 0.2 of the width at each end is left clear, and the middle 0.6 is
                // split into 8 steps of 0.075, four per cycle, so two cycles span x = 0.2 to 0.8.
                float effectivePart = 1.0f - clearedPart * 2.0f;
                int cycles = 2;
                float waveWidth = effectivePart / (2 * 4);
                path_up.quadTo(0, path_up_height, clearedPart, path_up_height);
                for (int i = 0; i < cycles; i++) {
                    // Each cycle dips from height 1 to 1 - 2 * 0.03 = 0.94 at its midpoint and
                    // back to 1. Example: the first cycle bottoms at x = 0.35 and returns at x =
                    // 0.5.
                    path_up.quadTo((1 + i * 4) * waveWidth + clearedPart, path_up_height -          waveHeight, (1 + i * 4) * waveWidth + clearedPart, path_up_height -              waveLength);
                    path_up.quadTo((1 + i * 4) * waveWidth + clearedPart, path_up_height - 3 * waveHeight, (2 + i * 4) * waveWidth + clearedPart, path_up_height - 2 * waveLength);
                    path_up.quadTo((3 + i * 4) * waveWidth + clearedPart, path_up_height - 3 * waveHeight, (3 + i * 4) * waveWidth + clearedPart, path_up_height -              waveLength);
                    path_up.quadTo((3 + i * 4) * waveWidth + clearedPart, path_up_height -          waveHeight, (4 + i * 4) * waveWidth + clearedPart, path_up_height                                );
                }
                // The last curve falls from (0.8,1) back to (1,0), so with the -200 dp translation
                // the hands rise, bob twice near the top, and return to the start.
                path_up.quadTo(path_up_width, path_up_height, path_up_width, 0);
                Interpolator interpolator_up = new PathInterpolatorDonut(path_up);

                AnimationSet anim_set_1 = new AnimationSet(false);
                anim_set_1.setFillAfter(true);
                anim_set_1.setFillEnabled(true);

                // The two WaveAnimation instances take constructor arguments of opposite sign and
                // different cycle counts (4.7 and 4.4), so paired hands sway out of step.
                Animations.WaveAnimation anim_wave_1 = new Animations.WaveAnimation(-0.9f, 0.1f, Utils.dpToPx(10), Utils.dpToPx(250));
                anim_wave_1.setCycles(4.7);
                anim_wave_1.setDuration(duration);


                TranslateAnimation anim_up_1 = new TranslateAnimation(0, 0, 0, Utils.dpToPx(-200));
                anim_up_1.setInterpolator(interpolator_up);
                anim_up_1.setFillAfter(true);
                anim_up_1.setFillEnabled(true);
                anim_up_1.setDuration(duration);

                anim_set_1.addAnimation(anim_wave_1);
                anim_set_1.addAnimation(anim_up_1);


                AnimationSet anim_set_2 = new AnimationSet(false);
                anim_set_2.setFillAfter(true);
                anim_set_2.setFillEnabled(true);

                Animations.WaveAnimation anim_wave_2 = new Animations.WaveAnimation(0.9f, -0.1f, Utils.dpToPx(10), Utils.dpToPx(250));
                anim_wave_2.setCycles(4.4);
                anim_wave_2.setDuration(duration);

                anim_set_2.addAnimation(anim_wave_2);
                // The same anim_up_1 instance is added to both sets, so both sets share one upward
                // translation object.
                anim_set_2.addAnimation(anim_up_1);

                // hand1 and hand3 share set 1; hand2 and hand4 share set 2.
                hand1.startAnimation(anim_set_1);
                hand2.startAnimation(anim_set_2);
                hand3.startAnimation(anim_set_1);
                hand4.startAnimation(anim_set_2);

                if (UserProperties.getSoundMode(this)) {
                    // The previous player is handed to MediaUtils.play and its return value
                    // replaces the field, which lets updateSound pause whatever is current.
                    mp = MediaUtils.play(this, R.raw.yay, mp);
                }
            }
        }
    }
}
