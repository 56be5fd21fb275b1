/*
 * Shows the about screen, locked to portrait where the portrait_only resource says so. It fills in
 * the app version name from Helper and an HTML-formatted link, and gives a circle button that acts
 * as Back. getActivityClass returns this class so BaseActivity can relaunch it after a theme
 * change.
 */
package net.zenrifen.w_grapher;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import net.zenrifen.widgets.buttons.CircleButton;

public class AboutActivity extends BaseActivity{
    private TextView appVersion;
    private TextView link;
    private CircleButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portraitOnly();

        setContentView(R.layout.activity_about);

        link = (TextView) findViewById(R.id.link);
        appVersion = (TextView) findViewById(R.id.appVersion);

        // The string resource holds HTML markup, and fromHtml turns it into styled text for the
        // TextView.
        link.setText(Html.fromHtml(getResources().getString(R.string.about_link)));
        appVersion.setText(Helper.getAppVersionName(this));

        backButton = (CircleButton) findViewById(R.id.backButton);

        initHandlers();
    }

    private void initHandlers(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected Class getActivityClass() {
        return AboutActivity.class;
    }
}
