/*
 * Screen that requests the login link as soon as it is created. It reads the email passed in under
 * NewLoginPasswordActivity.ARGS_ENTERED_EMAIL, shows progress and calls
 * NewLoginEndpoint.sendMagicLink. When MagicLinkSentEvent arrives, the progress ends and the
 * description names the email.
 */
package com.zenredor.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.newlogin.MagicLinkSentEvent;
import com.zenredor.networking.NewLoginEndpoint;
import com.zenredor.util.Properties;

import dk.taltaren.controllers.font.NFontContainer;

import org.greenrobot.eventbus.Subscribe;

/**
 * Asks the server to email a login link to the email entered in the login flow, and says so once
 * it is sent.
 */
public class NewLoginEmailLinkActivity extends NewLoginBaseActivity {

    private TextView descriptionText;
    private String enteredEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login_email_link);
        // This must be read before the request below, which sends this value; it is kept in a
        // field for the sent message.
        enteredEmail = getIntent().getStringExtra(NewLoginPasswordActivity.ARGS_ENTERED_EMAIL);

        ImageView bannerImage = findViewById(R.id.banner);
        TextView titleText = findViewById(R.id.greeting_text);
        descriptionText = findViewById(R.id.description_text);
        NFontContainer.setFont(App.latoBold, titleText);
        NFontContainer.setFont(App.latoRegular, descriptionText);
        titleText.setText(App.data.getTranslation().loginEmailMagicLink);

        if (!TextUtils.isEmpty(Properties.getInstance().getBannerUrl())) {
            App.loadImage(bannerImage, Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        }
        findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        showProgress();
        // No button starts this request; the progress shown just before it covers the wait until
        // the event arrives.
        NewLoginEndpoint.getInstance().sendMagicLink(enteredEmail);
    }

    @Subscribe
    public void onMagicLinkSent(MagicLinkSentEvent event) {
        hideProgress();
        // String.replace swaps every [email] placeholder in the translation: 'Link sent to
        // [email]' becomes that text with the entered email in its place.
        descriptionText.setText(App.data.getTranslation().newLoginMagicLinkSent.replace("[email]", enteredEmail));
    }

    @Override
    void initRequestTag() {
        // Sets the inherited requestTag to NewLoginEndpoint's magic link tag.
        requestTag = NewLoginEndpoint.TAG_MAGIC_LINK;
    }
}
