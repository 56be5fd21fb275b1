/*
 * Shows a splash screen with the app version, then opens MainActivity after 700 ms and finishes
 * itself. Before that it may replace the weight data with sample entries, locks the screen to
 * portrait when the portrait_only resource is set, and swaps the app's SERIF font for a bundled
 * typeface.
 */
package net.zenrifen.w_grapher;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import net.zenrifen.widgets.Utils;

public class IntroActivity extends AppCompatActivity {

	/**
	 * When true, every creation of this screen erases and reseeds the weight table.
	 */
	public static boolean shouldPrepareScreenshotData = false;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		if ( shouldPrepareScreenshotData ) Helper.prepareScreenShotData( this );

		if ( getResources().getBoolean( R.bool.portrait_only ) ) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
		Typeface typeFace = Typeface.createFromAsset( getAssets(), "OpenSans-Regular.ttf" );
		Utils.overrideFont( getApplicationContext(), "SERIF", typeFace );
		setContentView( R.layout.activity_intro );
		TextView appVersion = ( TextView ) findViewById( R.id.appVersion );
		appVersion.setText( Helper.getAppVersionName( this ) );
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Posted on each resume, so returning here schedules the jump again.
		goAway();
	}

	private void goAway() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent( IntroActivity.this, MainActivity.class );
				startActivity( intent );
				finish();
			}
		}, 700L);
	}
}
