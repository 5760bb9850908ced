/*
 * Takes an email and a badge id and passes both on to the account-creation screen. One text
 * watcher serves both fields and re-checks them on every edit. The Next button stays disabled
 * until the trimmed email matches Android's email pattern and the trimmed badge id is non-empty.
 * Pressing Next forwards the launching intent's extras together with the two trimmed values.
 */
package com.zenredor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;

import dk.taltaren.controllers.font.NFontContainer;

/**
 * Claiming an account: the email and the badge id go on to NewLoginCreateAccountActivity, where
 * the server checks them with the chosen password.
 */
public class NewLoginBadgeActivity extends NewLoginBaseActivity {

    private EditText emailEdit;
    private EditText badgeEdit;
    private TextView nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login_badge);

        ImageView bannerImage = findViewById(R.id.banner);
        TextView titleText = findViewById(R.id.greeting_text);
        TextView descriptionText = findViewById(R.id.description_text);
        emailEdit = findViewById(R.id.email_edit);
        badgeEdit = findViewById(R.id.badge_edit);
        nextButton = findViewById(R.id.toolbar_login_button);

        NFontContainer.setFont(App.latoBold, titleText, nextButton);
        NFontContainer.setFont(App.latoRegular, descriptionText, emailEdit, badgeEdit);

        titleText.setText(App.data.getTranslation().loginClaimWithBadgeId);
        descriptionText.setText(App.data.getTranslation().loginCreateAccountBelow);
        emailEdit.setHint(App.data.getTranslation().whiteLabelLoginBadgeAndEmailEmail);
        badgeEdit.setHint(App.data.getTranslation().whiteLabelBadgeIdLandingScreenCodeTextHint);
        nextButton.setText(App.data.getTranslation().apptourNext);
        UIUtils.setBackgroundDrawableGlobalTint(nextButton);

        if (!TextUtils.isEmpty(Properties.getInstance().getBannerUrl())) {
            // LARGE caps the banner's longer side at 360 dp and never enlarges a smaller image;
            // with no banner URL nothing is loaded into the view.
            App.loadImage(bannerImage, Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        }

        TextWatcher validating = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edit to either field re-runs the check on both, so a single watcher is
                // enough.
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        emailEdit.addTextChangedListener(validating);
        badgeEdit.addTextChangedListener(validating);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent's extras are copied first, so the badge and email put after
                // them replace any same-named extras. The email goes under the password screen's
                // key.
                startActivity(new Intent(NewLoginBadgeActivity.this, NewLoginCreateAccountActivity.class)
                        .putExtras(getIntent())
                        .putExtra(NewLoginCreateAccountActivity.ARGS_BADGE_ID, badgeEdit.getText().toString().trim())
                        .putExtra(NewLoginPasswordActivity.ARGS_ENTERED_EMAIL, emailEdit.getText().toString().trim()));
            }
        });
        findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Sets the starting state before any typing: with both fields empty, the button begins
        // disabled.
        updateNextButton();
    }

    private void updateNextButton() {
        nextButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString().trim()).matches()
                && !TextUtils.isEmpty(badgeEdit.getText().toString().trim()));
    }

    /** This screen sends no request. */
    @Override
    void initRequestTag() {
        // With a null tag, NewLoginBaseActivity reacts to every failed request event posted while
        // this screen is started.
        requestTag = null;
    }
}
