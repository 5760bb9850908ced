/*
 * Lets a user create an account from a typed email and password plus a badge id passed in the
 * intent, then logs in and moves on to the main screen. Every edit re-validates both fields and
 * enables or disables the create button; a click sends createAccount, and the outcome arrives as
 * event-bus events handled by the @Subscribe methods. A created account triggers a login with the
 * same stored credentials, and a returned user is saved before a success view shows. After a
 * delay, a chain of Retrofit and Rx calls (matches, joined community, tutorial cards, community
 * join) ends by starting MainFragmentActivity and finishing this one.
 */
package com.zenredor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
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
import com.zenredor.eventbus.newlogin.AccountCreatedEvent;
import com.zenredor.eventbus.newlogin.AccountNotFoundEvent;
import com.zenredor.eventbus.newlogin.CurrentUserReturned;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.networking.NewLoginEndpoint;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.TutorialCards;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewLoginCreateAccountActivity extends NewLoginBaseActivity {

    /**
     * Intent extra key for the badge id; when extras exist but lack this key, the id becomes
     * "Unknown".
     */
    public static final String ARGS_BADGE_ID = "ARGS_BADGE_ID";

    @Bind(R.id.banner) ImageView bannerImage;
    @Bind(R.id.success_text) TextView successText;
    @Bind(R.id.email_edit) EditText emailEdit;
    @Bind(R.id.password_edit) EditText passwordEdit;
    @Bind(R.id.hint_text) TextView hintText;
    @Bind(R.id.email_description_text) TextView emailDescriptionText;
    @Bind(R.id.error_text) TextView errorText;
    @Bind(R.id.error_text_password) TextView errorPasswordText;
    @Bind(R.id.password_description_text) TextView passwordDescriptionText;
    @Bind(R.id.create_account_button) TextView createAccountButton;
    @Bind(R.id.login_success_container) View loginSuccessView;

    /**
     * Prefilled from the intent and overwritten from the field on each click; doLogin reuses it,
     * so login sends the same email that created the account.
     */
    private String enteredEmail;
    private String enteredBadgeId;
    private String enteredPassword;

    /**
     * Set in onLoginOk from the logged-in user's current container id and used as the community id
     * by startWithTutorial and joinContainer.
     */
    private long mCommunityId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras at all, the badge id and email stay null and the email field starts
        // empty.
        Bundle args = getIntent().getExtras();
        if (args!=null) {
            enteredBadgeId = args.getString(ARGS_BADGE_ID, "Unknown");
            enteredEmail = args.getString("ARGS_ENTERED_EMAIL", "Unknown");
        }

        setContentView(R.layout.activity_new_login_create_account);

        NFontContainer.setFont(App.latoBold,
                successText, hintText, createAccountButton);
        NFontContainer.setFont(App.latoRegular,
                emailEdit, passwordEdit, errorText,
                emailDescriptionText, passwordDescriptionText);

        successText.setText(App.data.getTranslation().newLoginCreateAccountSuccess);
        hintText.setText(App.data.getTranslation().loginCreateAccountBelow);
        createAccountButton.setText(App.data.getTranslation().loginCreateAccount);
        errorText.setText(App.data.getTranslation().loginEmailBadgeComboError);
        emailDescriptionText.setText(App.data.getTranslation().whiteLabelLoginBadgeAndEmailEmail);
        passwordDescriptionText.setText(App.data.getTranslation().newLoginCreateAccountPasswordHint);
        errorPasswordText.setText(App.data.getTranslation().passwordLength);
        passwordEdit.setHint(App.data.getTranslation().loginSSOPassword);
        emailEdit.setHint(App.data.getTranslation().whiteLabelLoginBadgeAndEmailEmail);
        emailEdit.setText(enteredEmail);

        UIUtils.setBackgroundDrawableGlobalTint(createAccountButton);

        if (!TextUtils.isEmpty(Properties.getInstance().getBannerUrl())) {
            App.loadImage(bannerImage, Properties.getInstance().getBannerUrl(),
                    App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        }

        disableClipboard(passwordEdit);

        // Runs validation once so the button matches the prefilled state: a valid prefilled email
        // with an empty password leaves the button disabled and the password error visible.
        updateCreateAccountButton();
    }

    /**
     * Reads both fields at click time; the badge id comes only from the intent. The progress shown
     * here is hidden again in onAccountNotFound or onLoginOk.
     */
    @OnClick(R.id.create_account_button)
    public void onLoginClick() {
        hideKeyboard();
        showProgress();
        enteredEmail = emailEdit.getText().toString();
        enteredPassword = passwordEdit.getText().toString();
        NewLoginEndpoint.getInstance().createAccount(enteredEmail, enteredPassword, enteredBadgeId);
    }

    /**
     * Account creation succeeded, so this logs in with the email and password captured by the
     * click; the progress indicator stays up until the login result arrives.
     */
    @Subscribe
    public void onAccountCreated(AccountCreatedEvent accountCreatedEvent) {
        doLogin();
    }

    private void doLogin() {
        NewLoginEndpoint.getInstance().login(enteredEmail, enteredPassword);
    }

    @Subscribe
    public void onAccountNotFound(AccountNotFoundEvent accountNotFoundEvent) {
        hideProgress();
        showAccountError();
    }

    /**
     * Receives the logged-in user, stores it in App and persists it asynchronously before
     * navigation starts.
     */
    @Subscribe
    public void onLoginOk(CurrentUserReturned currentUserReturned) {
        hideProgress();
        App.getInstance().setUser(currentUserReturned.getUserLogged());
        App.getInstance().saveDataAsync();
        // Captured here because the later join calls in startWithTutorial and joinContainer need
        // the community id after this callback returns.
        mCommunityId = currentUserReturned.getUserLogged().getCurrentContainerId();
        loginSuccessView.setVisibility(View.VISIBLE);
        // Shows the success view for 1500 ms before the post-login steps open the main screen.
        loginSuccessView.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToTheNextScreen();
            }
        }, 1500);
    }

    /**
     * commit writes the token under "ACCESS_TOKEN" synchronously and blocks the calling thread
     * until it is stored.
     */
    public void saveAccessToken(String X_API_KEY) {
        SharedPreferences.Editor e = App.getInstance().getSharedPrefs().edit();
        e.putString("ACCESS_TOKEN", X_API_KEY);
        e.commit();
    }

    private void goToTheNextScreen() {
        loginCompleteNowNextStep();
    }

    private void showAccountError() {
        errorText.setText(App.data.getTranslation().loginEmailBadgeComboError);
        errorText.setVisibility(View.VISIBLE);
    }

    private void updateCreateAccountButton() {
        errorText.setVisibility(View.GONE);
        // The password length and the email format decide whether the button is enabled
        boolean passwordValid = !TextUtils.isEmpty(passwordEdit.getText().toString()) &&
                passwordEdit.getText().toString().length()>=6;
        boolean emailValid = !TextUtils.isEmpty(emailEdit.getText().toString()) &&
                Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString()).matches();
        if (passwordValid && emailValid) {
            createAccountButton.setEnabled(true);
        } else {
            createAccountButton.setEnabled(false);
        }
        // Only the password gets an inline error; an invalid email just keeps the button disabled.
        errorPasswordText.setVisibility(passwordValid ? View.GONE : View.VISIBLE);
    }
    @OnTextChanged(value = {R.id.email_edit, R.id.password_edit},
            callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onTextChanged(CharSequence text) {
        updateCreateAccountButton();
    }

    @OnClick(R.id.toolbar_back_button)
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    void initRequestTag() {
        requestTag = null;
    }

    /**
     * Sends two independent requests for the user's current container. The matches refresh does
     * not gate navigation; only the joined-container call moves on, and it continues to
     * goToStartSwipingActivity on success, on an HTTP error and on a network failure alike.
     */
    private void loginCompleteNowNextStep() {
        RetrofitApi.getInstance().getApiInterface().getMatches2(App.data.getUser().getCurrentContainerId())
                .enqueue(new Callback<BaseThingCardModel>() {
            @Override
            public void onResponse(Call<BaseThingCardModel> call, Response<BaseThingCardModel> response) {
                if (!response.isSuccessful()) {
                    NLog.e(TAG, response.message());
                    return;
                }

                // Clears first so the cached matches mirror the server list; on a non-success
                // response the early return leaves the old matches in place.
                App.data.getUserMatches().clear();
                App.data.getUserMatches().addAll(response.body().data);
                App.getInstance().saveDataAsync();
            }

            @Override
            public void onFailure(Call<BaseThingCardModel> call, Throwable t) {
                NLog.e(TAG, t.getMessage());
            }
        });

        RetrofitApi.getInstance().getApiInterface().getContainerJoined(App.data.getUser().getCurrentContainerId())
                .enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                if (!response.isSuccessful()) {
                    NLog.e(TAG, response.message());
                }
                goToStartSwipingActivity();
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                NLog.e(TAG, t.getMessage());
                goToStartSwipingActivity();
            }
        });
    }

    private void goToStartSwipingActivity() {
        NLog.i(TAG, "goToStartSwipingActivity");
        // The tutorial-card fetch runs on a new thread and delivers on the main thread, because
        // each outcome starts an activity. A non-empty card list leads to startWithTutorial, while
        // a null or empty list or an error leads straight to the main screen; onCompleted does
        // nothing.
        RetrofitApi
                .getInstance()
                .getApiInterface()
                .getTutorialCards()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseArrayModel<TutorialCards>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        goToMainFragmentActivity();
                    }

                    @Override
                    public void onNext(BaseArrayModel<TutorialCards> tutorialCardsBaseArrayModel) {
                        if (tutorialCardsBaseArrayModel!=null &&
                                tutorialCardsBaseArrayModel.data!=null &&
                                tutorialCardsBaseArrayModel.data.size()!=0) {
                            startWithTutorial();
                        } else {
                            goToMainFragmentActivity();
                        }
                    }
                });
    }

    /**
     * Passes this activity's extras and data URI on to the main screen with CLEAR_TOP, then
     * finishes so Back does not return here.
     */
    public void goToMainFragmentActivity() {
        startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
                .putExtras(getIntent())
                .setData(getIntent().getData())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        finish();
    }

    /**
     * The getContainerJoined response is not inspected: any response moves on to putContainerJoin,
     * while a network failure at either step falls back to joinContainer.
     */
    public void startWithTutorial() {
        NLog.i(TAG, "startWithTutorial");
        RetrofitApi.getInstance().getApiInterface().getContainerJoined(mCommunityId)
                .enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunityId)
                        .enqueue(new Callback<BaseModel<Container>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                        if (!response.isSuccessful()) {
                            // A non-success join retries through joinContainer, which opens the
                            // main screen whatever the retry's result.
                            joinContainer();
                            NLog.e(TAG, response.message());
                            return;
                        }

                        // The main screen is started and this activity finished before the joined
                        // container is recorded; the rest of this callback still runs after
                        // finish.
                        startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
                                .putExtras(getIntent())
                                .setData(getIntent().getData())
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                        finish();

                        if (!response.isSuccessful()) {
                            NLog.e(TAG, response.message());
                            return;
                        }

                        // When the body has no container, only the navigation above happens.
                        if (response.body().data != null) {
                            App.data.getUserJoinedContainers().add(response.body().data);

                            // Makes the joined container the only swipable community and the
                            // current container.
                            App.data.getUserCommunities().disableAllSwipables();
                            App.data.getUserCommunities().enableSwipeById(response.body().data.getId(), true);
                            App.data.setContainer(response.body().data);

                            // Marks SwipeFragment's community filter and card stack as changed
                            // after the container switch.
                            SwipeFragment.getInstance().communityFilterChanged = true;
                            SwipeFragment.getInstance().cardStackChanged = true;
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                        joinContainer();
                    }
                });
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                joinContainer();
            }
        });
    }

    /**
     * Reached only from startWithTutorial's failure paths; it sends one more join for
     * mCommunityId, and both callbacks open the main screen the same way.
     */
    private void joinContainer() {
        // Join the community, then open the main screen whatever the result.
        RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunityId)
                .enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
                        .putExtras(getIntent())
                        .setData(getIntent().getData())
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
                        .putExtras(getIntent())
                        .setData(getIntent().getData())
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
    }
}
