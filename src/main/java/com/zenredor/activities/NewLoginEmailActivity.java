/*
 * Screen for the email step of login, built on NewLoginBaseActivity. onCreate binds the views,
 * fonts and translated texts, and a text watcher keeps the next button enabled only while the
 * field holds a well-formed email. A tap on that button sends the trimmed email to
 * NewLoginEndpoint.checkEmail and shows progress. The reply arrives later as one of two bus
 * events, whose handlers end the progress and either open NewLoginPasswordActivity or show an
 * error here.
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
import com.zenredor.eventbus.newlogin.UserFoundEvent;
import com.zenredor.eventbus.newlogin.UserNotFoundEvent;
import com.zenredor.networking.NewLoginEndpoint;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;

import dk.taltaren.controllers.font.NFontContainer;

import org.greenrobot.eventbus.Subscribe;

/**
 * First step of the email login: the email is looked up, and a known one goes on to the password
 * screen with the account's first name; an unknown one shows the error here.
 */
public class NewLoginEmailActivity extends NewLoginBaseActivity {

    private EditText emailEdit;
    private TextView errorText;
    private TextView loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login_email);

        ImageView bannerImage = findViewById(R.id.banner);
        TextView titleText = findViewById(R.id.greeting_text);
        TextView descriptionText = findViewById(R.id.description_text);
        emailEdit = findViewById(R.id.email_edit);
        errorText = findViewById(R.id.error_text);
        loginButton = findViewById(R.id.toolbar_login_button);

        NFontContainer.setFont(App.latoBold, titleText, loginButton);
        NFontContainer.setFont(App.latoRegular, descriptionText, emailEdit, errorText);

        titleText.setText(App.data.getTranslation().utilLogin);
        descriptionText.setText(App.data.getTranslation().loginSSOLoginHint);
        emailEdit.setHint(App.data.getTranslation().whiteLabelLoginBadgeAndEmailEmail);
        loginButton.setText(App.data.getTranslation().apptourNext);
        UIUtils.setBackgroundDrawableGlobalTint(loginButton);

        // The banner keeps whatever the layout gives it unless a banner URL is set;
        // TextUtils.isEmpty treats a null URL as empty, so null also skips the load.
        if (!TextUtils.isEmpty(Properties.getInstance().getBannerUrl())) {
            App.loadImage(bannerImage, Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        }

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Revalidating on every keystroke also hides any not-found error as soon as the
                // user edits the email.
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden and progress shown before the request, because the answer
                // comes back later as an event, not as a return value.
                hideKeyboard();
                showProgress();
                NewLoginEndpoint.getInstance().checkEmail(enteredEmail());
            }
        });
        findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Run once on the empty field, which fails the pattern, so the button starts disabled and
        // the error hidden.
        updateLoginButton();
    }

    private String enteredEmail() {
        // Leading and trailing spaces are dropped, so the check, the request and the extra passed
        // on all use the same trimmed text.
        return emailEdit.getText().toString().trim();
    }

    /** Only a well-formed email can be sent; any edit clears the last error. */
    private void updateLoginButton() {
        errorText.setVisibility(View.GONE);
        // Example: 'abc' has no @ sign and fails the pattern, disabling the button; a valid
        // address followed by a typed space still passes, because the check runs on the trimmed
        // text.
        loginButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(enteredEmail()).matches());
    }

    @Subscribe
    public void onUserFound(UserFoundEvent event) {
        hideProgress();
        // The extras this screen was started with are copied first, then the first name and email
        // are put, so any earlier extra under either key is replaced by the new value.
        startActivity(new Intent(this, NewLoginPasswordActivity.class)
                .putExtras(getIntent())
                .putExtra(NewLoginPasswordActivity.ARGS_USER_FIRST_NAME, event.getFirstName())
                .putExtra(NewLoginPasswordActivity.ARGS_ENTERED_EMAIL, enteredEmail()));
    }

    @Subscribe
    public void onUserNotFound(UserNotFoundEvent event) {
        hideProgress();
        // The error stays visible until the next text change calls updateLoginButton, which hides
        // it.
        errorText.setText(App.data.getTranslation().newLoginUserNotFound);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    void initRequestTag() {
        // Sets the inherited requestTag to NewLoginEndpoint's check-email tag.
        requestTag = NewLoginEndpoint.TAG_CHECK_EMAIL;
    }
}
