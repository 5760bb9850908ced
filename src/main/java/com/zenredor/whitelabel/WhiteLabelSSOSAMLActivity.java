/*
 * Builds a login screen from App.data's translations and the banner URL in Properties. The dialog
 * is the only way onward: it opens on a fresh start and again from the button.
 */
package com.zenredor.whitelabel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.login.SSOLoginSAMLFragmentDialog;
import com.zenredor.util.Properties;

import dk.taltaren.controllers.font.NFontContainer;

/**
 * Login through the identity provider's SAML page: SSOLoginSAMLFragmentDialog shows it at once and
 * opens the main screen when it logs the user in. Once the dialog is closed, the login button shows
 * it again.
 */
public class WhiteLabelSSOSAMLActivity extends BaseActivityNew {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso_saml);

        ImageView bannerImage = findViewById(R.id.banner);
        TextView title = findViewById(R.id.title);
        Button loginButton = findViewById(R.id.btn_login);
        NFontContainer.setFont(App.latoBold, title, loginButton);
        title.setText(App.data.getTranslation().loginSSOLoginHint);
        loginButton.setText(App.data.getTranslation().whiteLabelBadgeIdLandingScreenLoginButton);
        // The banner is loaded only when a URL is set; otherwise the image view keeps what the
        // layout gives it.
        if (!TextUtils.isEmpty(Properties.getInstance().getBannerUrl())) {
            App.loadImage(bannerImage, Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginDialog();
            }
        });

        // This runs only on a fresh start. After the activity is recreated, the fragment manager
        // restores a dialog that was open, so showing it here as well would add a second copy.
        if (savedInstanceState == null) {
            showLoginDialog();
        }
    }

    private void showLoginDialog() {
        // Each call adds a new dialog instance under SSOLoginSAMLFragmentDialog.TAG.
        new SSOLoginSAMLFragmentDialog().show(getSupportFragmentManager(), SSOLoginSAMLFragmentDialog.TAG);
    }
}
