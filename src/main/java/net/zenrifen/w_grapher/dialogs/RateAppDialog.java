/*
 * Runs a three-screen rating prompt inside a dialog that cannot be cancelled. The state field
 * records which screen is shown: 0 asks whether the user likes the app, 1 offers a store rating,
 * and 2 offers email feedback. One click listener reads that state to decide what each button
 * does. Choices are saved through UserProperties, so a later dialog skips straight to the screen
 * that matches the earlier answer. Every closing action dismisses the dialog and drops the
 * reference to it.
 */
package net.zenrifen.w_grapher.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvifen.bannertime.BannerTime;

import java.util.Date;

import net.zenrifen.w_grapher.Constants;
import net.zenrifen.w_grapher.Helper;
import net.zenrifen.w_grapher.R;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.widgets.buttons.RoundButton;

public class RateAppDialog {
	
	private static final String LOG_TAG = "EC_RATE_APP_DIALOG";
	
	private Dialog dialog;
	
	private final Context context;
	
	private final TextView message;
	private final RoundButton button1;
	private final RoundButton button2;
	private final RoundButton button3;
	
	/**
	 * 0 = first question, 1 = store screen, 2 = email screen; only the initXxxScreen methods set
	 * it.
	 */
	private int state = 0;
	
	public RateAppDialog(final Context context) {
		this.context = context;
		final LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = factory.inflate(R.layout.rate_app_dialog, null);
		message = (TextView)contentView.findViewById(R.id.message);
		button1 = (RoundButton) contentView.findViewById(R.id.button1);
		button2 = (RoundButton) contentView.findViewById(R.id.button2);
		button3 = (RoundButton) contentView.findViewById(R.id.button3);

		// The view finders above run before the dialog is built, so every field exists by the time
		// the handlers and the first screen are set up.
		BannerTime.init(context);
		BannerTime.withView(contentView);
		dialog = BannerTime.getDialog();
		// Because it is not cancellable, only button choices can close it, and each of those
		// records an outcome.
		dialog.setCancelable(false);
		
		// The window is stretched to full width after the dialog exists, since the attributes
		// belong to its window.
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
		
		initHandlers();
		init();
	}
	
	/**
	 * Picks the starting screen from the saved pre-rating: GOOD resumes at the store screen, BAD
	 * at the email screen, and anything else starts from the question.
	 */
	private void init() {
		final int preRate = UserProperties.getAppPreRated(context); 
		if(preRate == Constants.APP_PRE_RATE_GOOD) {
			initGoToStoreScreen();
		} else if (preRate == Constants.APP_PRE_RATE_BAD) {
			initEmailScreen();
		} else {
			initFirstScreen();
		}
	}

	private void initHandlers() {
		final View.OnClickListener clickListenter = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In state 0 the first two buttons save an answer and move to another screen
				// without closing. In states 1 and 2 every button closes the dialog.
				if(v.equals(button1)) {
					if(state == 0) {
						UserProperties.setAppPreRated(context, Constants.APP_PRE_RATE_GOOD);
						Log.i(LOG_TAG, "pre rated as: GOOD");
						initGoToStoreScreen();
					} else if (state == 1) {
						Helper.goToStore(context);
						Log.i(LOG_TAG, "go to store");
						dialog.dismiss();
						// Cleared so that isShowing reports false afterwards.
						dialog = null;
					} else if (state == 2) {
						Helper.emailFeedback(context);
						// Sending feedback by email also marks the app as rated, so it counts the
						// same as a store visit.
						UserProperties.setAppRated(context, true);
						Log.i(LOG_TAG, "email feedback");
						dialog.dismiss();
						dialog = null;
					}
				} else if(v.equals(button2)) {
					if(state == 0) {
						UserProperties.setAppPreRated(context, Constants.APP_PRE_RATE_BAD);
						Log.i(LOG_TAG, "pre rated as: BAD");
						initEmailScreen();
					} else if (state == 1 || state == 2) {
						// Both "no thanks" screens store the same do-not-remind flag.
						UserProperties.setRateAppDoNotRemind(context, true);
						Log.i(LOG_TAG, "do not remind");
						dialog.dismiss();
						dialog = null;
					}
				} else if(v.equals(button3)) {
					if(state == 1 || state == 2) {
						// Stores the current time in milliseconds as the moment of the
						// remind-later request.
						UserProperties.setAppRatedRemindLater(context, new Date().getTime());
						Log.i(LOG_TAG, "remind later");
						dialog.dismiss();
						dialog = null;
					}
				}
			}
		};
		button1.setOnClickListener(clickListenter);
		button2.setOnClickListener(clickListenter);
		button3.setOnClickListener(clickListenter);
	}
	
	public void show() {
		dialog.show();
	}
	
	public boolean isShowing() {
		// Returns false once a button has closed and cleared the dialog.
		return dialog == null ? false : dialog.isShowing();
	}
	
	private void initFirstScreen() {
		state = 0;
		message.setText(context.getResources().getText(R.string.do_you_like_app));
		button1.setText(context.getResources().getString(R.string.i_like_it));
		button2.setText(context.getResources().getString(R.string.not_really));
		// INVISIBLE rather than GONE keeps the third button's space, so the layout does not shift
		// when it reappears on later screens.
		button3.setVisibility(View.INVISIBLE);
	}
	
	private void initGoToStoreScreen() {
		state = 1;
		message.setText(context.getResources().getText(R.string.would_rate_app));
		button1.setText(context.getResources().getString(R.string.rate_app));
		button2.setText(context.getResources().getString(R.string.no_thanks));
		button3.setVisibility(View.VISIBLE);
		button3.setText(context.getResources().getString(R.string.maybe_later));
	}
	
	private void initEmailScreen() {
		state = 2;
		message.setText(context.getResources().getText(R.string.email_a_response));
		button1.setText(context.getResources().getString(R.string.email_feedback));
		button2.setText(context.getResources().getString(R.string.no_thanks));
		button3.setVisibility(View.VISIBLE);
		button3.setText(context.getResources().getString(R.string.maybe_later));
	}
}
