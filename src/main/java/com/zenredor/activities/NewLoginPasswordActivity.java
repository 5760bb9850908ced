/*
 * Second step of the login flow: it greets the user by first name, takes a password and sends it
 * along with the email carried over from the previous screen. A login click shows progress and
 * calls the login endpoint, and the outcome comes back as event-bus events. On success, it stores
 * the user, shows a success panel for 1.5 seconds and then opens the main screen in a fresh task.
 * Failure events show a translated error that the next keystroke hides. The user can also switch
 * to the email-link screen instead.
 */
package com.zenredor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.newlogin.CurrentUserReturned;
import com.zenredor.eventbus.newlogin.PostLoginCallsCompleteEvent;
import com.zenredor.eventbus.newlogin.UserNotFoundEvent;
import com.zenredor.eventbus.newlogin.WrongPasswordEvent;
import com.zenredor.networking.NewLoginEndpoint;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;

import dk.taltaren.controllers.font.NFontContainer;

import org.greenrobot.eventbus.Subscribe;

public class NewLoginPasswordActivity extends NewLoginBaseActivity {

    public static final String ARGS_USER_FIRST_NAME = "ARGS_USER_FIRST_NAME";
    public static final String ARGS_ENTERED_EMAIL = "ARGS_ENTERED_EMAIL";

    private int mCommunityId;

    @Bind (R.id.arrow_icon)
    ImageView arrowButton;

    @Bind (R.id.toolbar_login_button)
    TextView loginButton;

    @Bind (R.id.banner)
    ImageView bannerImage;

    @Bind (R.id.greeting_text)
    TextView greetingText;

    @Bind (R.id.password_edit)
    EditText passwordEdit;

    @Bind (R.id.description_text)
    TextView descriptionText;

    @Bind (R.id.email_me_a_link_button)
    TextView emailMeALinkButton;

    @Bind (R.id.hint_text)
    TextView hintText;

    @Bind (R.id.error_text)
    TextView errorText;

    @Bind (R.id.login_success_container)
    View loginSuccessView;

    private String enteredEmail;
    private String userFirstName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When extras exist but a key is missing, the name or email falls back to "Unknown". The
        // greeting below substitutes the name for the [name] placeholder, so for the name "Sam" a
        // greeting of "Hi [name]" becomes "Hi Sam".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userFirstName = extras.getString(ARGS_USER_FIRST_NAME, "Unknown");
            enteredEmail = extras.getString(ARGS_ENTERED_EMAIL, "Unknown");
        }

        // The layout is set before any bound view is touched, because every view field used below
        // comes from it.
        setContentView(R.layout.activity_new_login_password);

        NFontContainer.setFont(App.latoBold, greetingText, loginButton, emailMeALinkButton);
        NFontContainer.setFont(App.latoRegular, passwordEdit, descriptionText, hintText, errorText);

        loginButton.setText(App.data.getTranslation().utilLogin);
        emailMeALinkButton.setText(App.data.getTranslation().loginEmailMagicLink);
        hintText.setText(App.data.getTranslation().loginForgotPassword);
        descriptionText.setText(App.data.getTranslation().loginInstructions3);
        greetingText.setText(App.data.getTranslation().newLoginPasswordGreeting.replace("[name]", userFirstName));
        passwordEdit.setHint(App.data.getTranslation().loginSSOPassword);

        UIUtils.setBackgroundDrawableGlobalTint(arrowButton);

        // Custom login banner
        if (!TextUtils.isEmpty(Properties.getInstance().getBannerUrl())) {
            App.loadImage(bannerImage, Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        }

        disableClipboard(passwordEdit);
    }

    @OnClick ({R.id.toolbar_login_button, R.id.arrow_icon})
    public void onLoginClick() {
        hideKeyboard();
        showProgress();
        // The outcome is handled by the @Subscribe handlers below, and each of them hides the
        // progress shown here.
        NewLoginEndpoint.getInstance().login(enteredEmail, passwordEdit.getText().toString());
    }

    private void doLogin() {
    }

    @Subscribe
    public void onLoginOk(CurrentUserReturned event) {
        // The user is stored and saved before navigating, so the main screen finds it already in
        // place.
        App.getInstance().setUser(event.getUserLogged());
        App.getInstance().saveDataAsync();

        mCommunityId = event.getUserLogged().getCurrentContainerId();
        hideProgress();
        loginSuccessView.setVisibility(View.VISIBLE);
        // The 1500 ms delay keeps the success panel visible before the screen leaves. Posting on
        // the view runs the navigation on the main thread.
        loginSuccessView.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMainFragmentActivity();
            }
        }, 1500);
    }

    @Subscribe
    public void onPostLoginCallsComplete(PostLoginCallsCompleteEvent event) {
        // Ends with the same success panel and delayed navigation as onLoginOk, but does not store
        // a user.
        hideProgress();
        loginSuccessView.setVisibility(View.VISIBLE);
        loginSuccessView.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMainFragmentActivity();
            }
        }, 1500);
    }

    @Subscribe
    public void onWrongPassword(WrongPasswordEvent event) {
        hideProgress();
        showLoginError(App.data.getTranslation().loginPasswordInvalid);
    }

    @Subscribe
    public void onUserNotFound(UserNotFoundEvent event) {
        hideProgress();
        showLoginError(App.data.getTranslation().newLoginUserNotFound);
    }

    private void showLoginError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    @OnTextChanged (R.id.password_edit)
    void onTextChanged(CharSequence text) {
        errorText.setVisibility(View.GONE);
    }

    @OnClick (R.id.toolbar_back_button)
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    void initRequestTag() {
        requestTag = null;
    }

    @OnClick (R.id.email_me_a_link_button)
    public void sendLinkClick() {
        Bundle args = new Bundle();
        // Only the entered email is passed on; this intent's other extras are not forwarded to the
        // link screen.
        args.putString(ARGS_ENTERED_EMAIL, enteredEmail);

        startActivity(new Intent(this, NewLoginEmailLinkActivity.class).putExtras(args));
    }

    public void goToMainFragmentActivity() {
        // The main screen receives this screen's extras and data URI. NEW_TASK with CLEAR_TASK
        // removes the login screens from the back stack, so pressing back from the main screen
        // does not return here.
        startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
                .putExtras(getIntent())
                .setData(getIntent().getData())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
