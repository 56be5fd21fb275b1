/*
 * Common base for the app's activities: it applies the theme stored in UserProperties, installs
 * the OpenSans font as the SERIF override and tints the status bar. The theme used at creation is
 * kept in currentTheme. On each resume it is compared with the stored one, and if they differ the
 * activity starts a fresh instance of getActivityClass and finishes itself.
 */
package net.zenrifen.w_grapher;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.widgets.Utils;

public abstract class BaseActivity extends AppCompatActivity {

    protected int currentTheme = -1;
    protected Typeface typeFace;

    @Override
    protected void onResume() {
        super.onResume();
        if(recreateRequired()){
            Intent intent = new Intent(this, getActivityClass());
            startActivity(intent);
            finish();
        }
    }

    protected boolean recreateRequired(){
        int theme = UserProperties.getTheme(this);
        return theme != currentTheme;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that views inflated later pick it up.
        currentTheme = UserProperties.getTheme(this);
        setTheme(currentTheme);
        super.onCreate(savedInstanceState);
        typeFace = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        Utils.overrideFont(getApplicationContext(), "SERIF", typeFace);

        updateStatusBarColor();
    }

    protected void portraitOnly(){
        if(getResources().getBoolean(R.bool.portrait_only)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Gaining focus asks Helper to cancel the app's notifications.
        if(hasFocus){
            Helper.cancelAllNotification(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateStatusBarColor(){
        if(Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Reads title_color from AppTheme, falling back to black, and recycles the array after
            // use.
            TypedArray a = getTheme().obtainStyledAttributes(R.style.AppTheme, new int[] { R.attr.title_color });
            int titleColor = a.getColor(0, Color.BLACK);
            a.recycle();

            window.setStatusBarColor(titleColor);

        }
    }

    /**
     * Subclasses return their own class so that onResume can relaunch them.
     */
    protected abstract Class getActivityClass();
}
