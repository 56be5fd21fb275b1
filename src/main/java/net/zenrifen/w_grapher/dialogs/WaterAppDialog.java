/*
 * Shows a prompt suggesting a water-tracker app, inside a dialog that cannot be cancelled. One of
 * two messages is shown depending on whether the user is losing weight. Install, later and decline
 * share a single click listener. Install and decline save flags under WaterAppPopup's keys, and
 * later closes without saving anything.
 */
package net.zenrifen.w_grapher.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvifen.bannertime.BannerTime;

import net.zenrifen.w_grapher.Helper;
import net.zenrifen.w_grapher.R;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.popup.WaterAppPopup;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.RoundButton;

public class WaterAppDialog {
	
	private static final String LOG_TAG = "EC_WATER_APP_DIALOG";
	
	private Dialog dialog;
	
	private final Context context;
	
	private final TextView waterAppGainMessage;
	private final TextView waterAppLooseMessage;

	private final RoundButton installButton;
	private final RoundButton laterButton;
	private final RoundButton declineButton;
	
	public WaterAppDialog(final Context context) {
		this.context = context;
		final LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = factory.inflate(R.layout.water_app_dialog, null);
		waterAppGainMessage = (TextView)contentView.findViewById(R.id.water_app_gain_message);
		waterAppLooseMessage = (TextView)contentView.findViewById(R.id.water_app_loose_message);
		installButton = (RoundButton) contentView.findViewById(R.id.install_button);
		laterButton = (RoundButton) contentView.findViewById(R.id.later_button);
		declineButton = (RoundButton) contentView.findViewById(R.id.decline_button);

		BannerTime.init(context);
		BannerTime.withView(contentView);
		dialog = BannerTime.getDialog();
		// Not cancellable, so the user must pick one of the three actions or tap a message.
		dialog.setCancelable(false);
		
		// The width is set on the window's attributes after the dialog is created, making it span
		// the screen.
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
		
		initHandlers();
		init();
	}
	
	/**
	 * Exactly one message is visible. GONE removes the hidden one from the layout, so no empty gap
	 * is left.
	 */
	private void init() {
		final boolean isLoose = Helper.isLoosingWeight(context);
		if(isLoose) {
			waterAppGainMessage.setVisibility(View.GONE);
			waterAppLooseMessage.setVisibility(View.VISIBLE);
		} else {
			waterAppGainMessage.setVisibility(View.VISIBLE);
			waterAppLooseMessage.setVisibility(View.GONE);
		}
	}
	
	public void show() {
		dialog.show();
	}
	
	public boolean isShowing() {
		// No null check is needed here because this class never clears its dialog reference.
		return dialog.isShowing();
	}
	
	private void initHandlers() {
		final View.OnClickListener clickListenter = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping either message does the same as the install button.
				if(v.equals(installButton)	|| v.equals(waterAppGainMessage)	|| v.equals(waterAppLooseMessage)) {
					// The done flag is saved before opening the store, so it is recorded even if
					// the user leaves the app at that point.
					UserProperties.setValue(context, WaterAppPopup.KEY_DONE, true);
					Utils.goToStore(context, WaterAppPopup.WATER_TRACKER_PACKAGE);
					dialog.dismiss();
				} else if(v.equals(laterButton)) {
					// Later only dismisses and saves nothing, so the prompt can appear again.
					dialog.dismiss();
				} else if(v.equals(declineButton)) {
					// Decline saves the do-not-remind flag, which is a separate key from the done
					// flag.
					UserProperties.setValue(context, WaterAppPopup.KEY_DO_NOT_REMIND, true);
					dialog.dismiss();
				}
			}
		};
		waterAppLooseMessage.setOnClickListener(clickListenter);
		waterAppGainMessage.setOnClickListener(clickListenter);
		installButton.setOnClickListener(clickListenter);
		laterButton.setOnClickListener(clickListenter);
		declineButton.setOnClickListener(clickListenter);
	}
}
