/*
 * Entry screen of the login flow. It labels its buttons from the translation table, builds a
 * welcome title and description with the app name filled in, and routes to email login, badge
 * claim or an external registration page. Before the user chooses, it starts the post-login calls.
 * It skips straight to the main screen when a stored access token exists, either on the current
 * user or in shared preferences.
 */
package com.zenredor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.networking.NewLoginEndpoint;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;

import dk.taltaren.controllers.font.NFontContainer;

public class NewLoginWelcomeActivity extends BaseActivityNew {

    @Bind (R.id.claim_account_button)
    TextView claimAccountButton;

    @Bind (R.id.register_button)
    TextView registerButton;

    @Bind (R.id.logo_image)
    ImageView logoImage;

    @Bind (R.id.welcome_text)
    TextView welcomeText;

    @Bind (R.id.description_text)
    TextView descriptionText;

    @Bind (R.id.login_button)
    Button loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        NFontContainer.setFont(App.latoBold, claimAccountButton, loginButton, registerButton);
        NFontContainer.setFont(App.latoRegular, welcomeText, descriptionText);

        loginButton.setText(App.data.getTranslation().utilLogin);
        claimAccountButton.setText(App.data.getTranslation().loginClaimWithBadgeId);
        registerButton.setText(App.data.getTranslation().newLoginRegisterOnWebsiteButtonText);

        // Welcome Title
        String welcomeTitle = App.data.getTranslation().getString(Properties.getInstance().getTranslationKeyEmailLoginTitle());
        // An empty or missing configured title falls back to a generic translation. Either one
        // then has [app_name] replaced, so "Welcome to [app_name]" with an app name of "Demo"
        // becomes "Welcome to Demo", and the result is rendered as HTML.
        if (TextUtils.isEmpty(welcomeTitle)) {
            welcomeTitle = App.data.getTranslation().swipeScreenNoCommunitiesTitle;
        }
        welcomeTitle = welcomeTitle.replace("[app_name]", Properties.getInstance().APP_NAME);
        welcomeText.setText(UIUtils.fromHtml(welcomeTitle));

        // Description
        if (TextUtils.isEmpty(App.data.getTranslation().getString(Properties.getInstance().getTranslationKeyEmailLoginDescription()))) {
            // Without a configured description, a plain translation with [community_name] filled
            // in is shown. A configured description is instead rendered as HTML, with clickable
            // links tinted in the global color.
            descriptionText.setText(App.data.getTranslation().whiteLabelBadgeIdLandingScreenDescription.replace("[community_name]", Properties.getInstance().APP_NAME));
        } else {
            String descriptionTextString = App.data.getTranslation().getString(Properties.getInstance().getTranslationKeyEmailLoginDescription());
            descriptionTextString = descriptionTextString.replace("[app_name]", Properties.getInstance().APP_NAME);
            descriptionText.setText(UIUtils.fromHtml(addLinkColorToHtml(descriptionTextString)));
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionText.setLinkTextColor(Properties.getInstance().getGlobalColor());
        }

        UIUtils.setBackgroundDrawableGlobalTint(loginButton);

        // Custom login banner
        if (!TextUtils.isEmpty(Properties.getInstance().getBannerUrl())) {
            App.loadImageCenterInside(logoImage, Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        }

        NewLoginEndpoint.doPostLoginCalls();

        // This check runs after the views are set up, so the screen is fully built even when it
        // closes at once.
        if ((App.getInstance().hasUser() && App.getInstance().getLoggedInUser().getAccessToken() != null) || App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")) {
            goToMainFragmentActivity();
        }
    }

    /**
     * Inserts an inline style before each " href" that is preceded by a space, so <a href="x">
     * becomes <a style="color:green;" href="x">. An href without a leading space is left
     * untouched.
     */
    private String addLinkColorToHtml(String html) {
        return html.replace(" href", " style=\"color:green;\" href");
    }

    @OnClick (R.id.register_button)
    public void registerClick() {
        // Any failure to open the page, such as no app handling ACTION_VIEW, is caught and only
        // printed.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick (R.id.claim_account_button)
    public void claimAccountClick() {
        // The badge and email screens receive this screen's extras, so launch data is carried
        // through the flow.
        startActivity(new Intent(this, NewLoginBadgeActivity.class).putExtras(getIntent()));
    }

    @OnClick (R.id.login_button)
    void loginClick() {
        startActivity(new Intent(this, NewLoginEmailActivity.class).putExtras(getIntent()));
    }

    public void goToMainFragmentActivity() {
        // Unlike the password screen, only CLEAR_TOP is set here, so activities above an existing
        // main screen are cleared rather than the whole task.
        startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
                .putExtras(getIntent())
                .setData(getIntent().getData())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
