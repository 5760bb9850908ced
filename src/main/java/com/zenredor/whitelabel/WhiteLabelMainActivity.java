/*
 * Runs the white-label login screen, where the user signs in with a badge code and, when the build
 * enables it, an email. onCreate builds the screen from Properties and server translations, starts
 * Mixpanel tracking, then calls loadData, which sends the user straight to MainFragmentActivity
 * when a stored access token exists. A login click posts the badge code and email. The result then
 * goes either to SocialMediaConnectActivity through App.tempUser, or through the skip endpoint to
 * a saved user and the main screen. In onStart, a Branch deep link may place a community id in
 * App.firstCommunityToOpen and announce it with a local OPEN_REFERRAL_DIALOG broadcast.
 */
package com.zenredor.whitelabel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.OnClick;

import com.facebook.FacebookSdk;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.BadgeRetrievalActivity;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostRefidAndEmail;
import com.zenredor.util.retrofit.postmodels.PostSkip;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WhiteLabelMainActivity extends BaseActivityNew {

    private static final String TAG = WhiteLabelMainActivity.class.getSimpleName();

    /**
     * Butter Knife binds these fields to views of the layout set in onCreate.
     */
    @Bind(R.id.title_tv)
    TextView title;

    @Bind(R.id.description_tv)
    TextView description;

    @Bind(R.id.badge_id_et)
    EditText badgeId;
    
    @Bind(R.id.email_et)
    EditText email;

    @Bind(R.id.error_tv)
    TextView errorText;

    @Bind(R.id.toolbar_login_button)
    Button loginButton;

    @Bind(R.id.banner)
    ImageView bannerImage;

    @Bind(R.id.sponsor_iv)
    ImageView sponsorImage;

    @Bind(R.id.sponsor_tv)
    TextView sponsorText;

    @Bind(R.id.badge_retrieve_button)
    TextView badgeRecoveryButton;

    // Branch variables
    private int branchCommunityProfile = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any bound view is touched below.
        setContentView(R.layout.white_label_main_activity);

        FacebookSdk.sdkInitialize(this);

        // The email box is hidden when email login is off, but loginClick still sends its trimmed
        // text, which is empty if nothing was typed.
        if (Properties.getInstance().getEmailInLoginEnabled())
            email.setVisibility(View.VISIBLE);
        else
            email.setVisibility(View.GONE);

        //Set banner image of login page if it exists
        if (!TextUtils.isEmpty(Properties.getInstance().getBannerUrl())) {
            App.loadImage(bannerImage, Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        }

        // The Mixpanel instance is keyed by the configured project token. Registering GripAppId as
        // a super property attaches it to every later event from this instance.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, Properties.getInstance().getMixpanelKey());

        try {
            JSONObject props = new JSONObject();
            props.put("GripAppId", Properties.getInstance().APP_ID);

            mixpanel.registerSuperProperties(props);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // timeEvent starts a timer that the "Login - Time Spent" track in onPause stops, so the
        // reported duration runs from creation to the first pause.
        mixpanel.track("Login - Arrived");
        mixpanel.timeEvent("Login - Time Spent");

        // INVISIBLE rather than GONE keeps the error row's space, so the layout doesn't jump when
        // an error appears.
        errorText.setVisibility(View.INVISIBLE);

        //set badge recognition client's logo if it exists
        if (TextUtils.isEmpty(Properties.getInstance().getSponsorLogoUrl())) {
            // With no sponsor URL, a string resource decides: the value "false" hides the logo and
            // label, and any other value loads the bundled drawable.
            if (getResources().getString(R.string.grip_has_sponsor_banner).equalsIgnoreCase("false")) {
                sponsorImage.setVisibility(View.GONE);
                sponsorText.setVisibility(View.GONE);
            } else {
                App.loadImage(sponsorImage, R.drawable.image_sponsor, App.IMAGE_TRANSFORM_TYPE.NONE, true);
            }
        } else {
            App.loadImage(sponsorImage, Properties.getInstance().getSponsorLogoUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, true);
        }

        // Sets the button's first state from the badge field, which is normally empty at this
        // point, so the button starts grey and disabled.
        showHideLoginBtn();

        NFontContainer.setFont(App.latoBold, title, loginButton, badgeRecoveryButton);
        NFontContainer.setFont(App.latoRegular, description, errorText, badgeId, sponsorText);

        // Add text watcher to badge id view
        badgeId.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Every edit hides a previous error and re-checks whether the button may be enabled.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                errorText.setVisibility(View.INVISIBLE);

                showHideLoginBtn();
            }
        });

        setTranslatedStrings();
        disableClipboard(email);
        disableClipboard(badgeId);
        // Attempts an automatic sign-in from a stored token before the user types anything.
        loadData();
    }

    private void setTranslatedStrings() {
        // Each text prefers the server translation and falls back to a resource string when the
        // translation is empty or null.
        if (TextUtils.isEmpty(App.data.getTranslation().getString(Properties.getInstance().getTranslationKeyEmailLoginTitle()))) {
            title.setText(getResources().getString(R.string.grip_login_header));
        } else {
            title.setText(App.data.getTranslation().getString(Properties.getInstance().getTranslationKeyEmailLoginTitle()));
        }

        if (TextUtils.isEmpty(App.data.getTranslation().getString(Properties.getInstance().getTranslationKeyEmailLoginDescription()))) {
            // The resource text uses the [community_name] placeholder while the translation uses
            // [app_name], and both are filled with APP_NAME.
            description.setText(getResources().getString(R.string.grip_login_description).replace("[community_name]", Properties.getInstance().APP_NAME));
        } else {
            description.setText(App.data.getTranslation().getString(Properties.getInstance().getTranslationKeyEmailLoginDescription()).replace("[app_name]", Properties.getInstance().APP_NAME));
        }

        // The error wording depends on mode: a general login error when email is asked for, and an
        // invalid-code message when only the badge code is used.
        if (Properties.getInstance().getEmailInLoginEnabled())
            errorText.setText(App.data.getTranslation().loginErrorGeneral);
        else
            errorText.setText(App.data.getTranslation().whiteLabelBadgeIdLandingScreenInvalidCode);

        badgeId.setHint(App.data.getTranslation().whiteLabelBadgeIdLandingScreenCodeTextHint);

        loginButton.setText(App.data.getTranslation().whiteLabelBadgeIdLandingScreenLoginButton);

        email.setHint(App.data.getTranslation().whiteLabelBadgeIdLandingScreenEmailHint);

        sponsorText.setText(App.data.getTranslation().whiteLabelBadgeIdLandingScreenSponsorLabel);
        // The sponsor label is hidden again here even when onCreate loaded a sponsor logo.
        sponsorText.setVisibility(View.INVISIBLE);
        
        String badgeRecoveryButtonLink = App.data.getTranslation().loginBadgeIdRetrieveLinkPressHere;
        // The prefix and the link text are joined, and only the link part is underlined. For
        // example, "Lost your badge? " (17 chars) plus "Press here" underlines characters 17 to
        // 27. indexOf finds the first match, so a link text that also occurs in the prefix would
        // underline the earlier copy.
        String badgeRecoveryButtonText = App.data.getTranslation().loginBadgeIdRetrieveLink + badgeRecoveryButtonLink;

        SpannableStringBuilder ssb = new SpannableStringBuilder(badgeRecoveryButtonText);
        
        ssb.setSpan(new UnderlineSpan(),
                badgeRecoveryButtonText.indexOf(badgeRecoveryButtonLink),
                badgeRecoveryButtonText.indexOf(badgeRecoveryButtonLink) + badgeRecoveryButtonLink.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        badgeRecoveryButton.setText(ssb);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Branch calls this once the session is set up, with the parameters of the link that
        // opened the app, or with an error.
        Branch.BranchReferralInitListener callback = new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked before showing up in your app.
                    try {
                        // toString(3) pretty-prints the parameters with a three-space indent for
                        // the log.
                        NLog.i(TAG, "Branch - onInitFinished: " + referringParams.toString(3));

                        if (referringParams.has("CommunityProfile")) {
                            // The id arrives as a string. Non-numeric text throws
                            // NumberFormatException, which is caught below. Only positive ids are
                            // stored and broadcast, so 0 or negatives are just logged.
                            branchCommunityProfile = Integer.parseInt(referringParams.getString("CommunityProfile"));

                            if (branchCommunityProfile > 0) {
                                App.getInstance().firstCommunityToOpen = branchCommunityProfile;

                                Intent openReferralCommyIntent = new Intent("OPEN_REFERRAL_DIALOG");
                                // A local broadcast reaches only receivers registered in this
                                // process.
                                LocalBroadcastManager.getInstance(WhiteLabelMainActivity.this).sendBroadcast(openReferralCommyIntent);
                            }
                            NLog.i(TAG, "CommunityProfile: " + App.getInstance().firstCommunityToOpen);
                        }
                    } catch (JSONException | NumberFormatException je) {
                        NLog.w("Branch", je.getMessage());
                    }
                } else {
                    NLog.e("Branch", error.getMessage());
                }
            }
        };

        // initSession is given the current intent's data URI. Because onNewIntent replaces the
        // intent, a relaunch by a new link is seen at the next onStart.
        Branch branch = Branch.getInstance();

        // Branch init
        branch.initSession(callback, getIntent().getData(), this);

    }

    @Override
    protected void onResume() {
        // Only logs how the app was launched. getString throws JSONException when
        // auto_deeplink_key_1 is absent, and that exception is caught.
        super.onResume();

        // Log whether the app was launched by a Branch deep link
        if (Branch.isAutoDeepLinkLaunch(this)) {
            try {
                NLog.w(TAG, "Launched by Branch\n" + Branch.getInstance().getLatestReferringParams().toString(3));
                String value = Branch.getInstance().getLatestReferringParams().getString("auto_deeplink_key_1");
                NLog.w(TAG, "Launched by Branch on auto deep linking!\n" + value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            NLog.w(TAG, "Launched by normal application flow");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, Properties.getInstance().getMixpanelKey());

        // Closes the timer started in onCreate with timeEvent, so Mixpanel records the elapsed
        // time with this event.
        mixpanel.track("Login - Time Spent");

    }

    @OnClick(R.id.toolbar_login_button)
    public void loginClick(View v) {
        // The button is greyed and disabled first to block repeated submits while the request
        // runs.
        loginButton.setTextColor(getResources().getColor(R.color.text_grey));
        loginButton.setEnabled(false);
        hideKeyboard();
        
        showProgress();

        // Any stored token is dropped before the new login request.
        App.getInstance().clearToken();

        // The request runs on a new thread and its results are delivered on the main thread. The
        // badge code is sent as typed and only the email is trimmed.
        RetrofitApi.getInstance().getApiInterface()
                .postRefidAndEmail(App.data.getGripToken(), new PostRefidAndEmail(badgeId.getText().toString(), email.getText().toString().trim()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<UserLogged>>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted follows onNext, which returns right after starting the skip
                        // call, so the button is enabled again before that call answers.
                        if (loginButton != null) {
                            loginButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                            loginButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed login leaves the user on this screen with the error shown and
                        // the button enabled.
                        hideProgress();
                        showAndLogError(e);
                        loginButton.setEnabled(true);
                    }

                    @Override
                    public void onNext(final BaseModel<UserLogged> result) {
                        NLog.d(TAG, "result: " + result.data.getName());

                        // With a social login on offer, the registration goes on to the social-connect
                        // step (connect or skip), which reads the temporary user.
                        if (Properties.getInstance().getFacebookLoginEnabled() || Properties.getInstance().getLinkedInLoginEnabled()) {
                            App.getInstance().tempUser = result.data;
                            // Extras and the data URI are forwarded so deep-link information
                            // survives into the next screen.
                            startActivity(new Intent(getBaseContext(), SocialMediaConnectActivity.class).putExtras(getIntent()).setData(getIntent().getData()));
                            finish();
                            return;
                        }

                        // Without social login, the skip endpoint is called with the new user's
                        // access token and registration id to finish registration. Retrofit runs
                        // the enqueue callbacks on the main thread on Android.
                        RetrofitApi.getInstance().getApiInterface()
                                .postSkip(result.data.getAccessToken(), new PostSkip(result.data.getRegistrationId()))
                                .enqueue(new Callback<BaseModel<UserLogged>>() {
                                    @Override
                                    public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                                        // On a non-2xx reply, only the progress view is hidden,
                                        // and the user stays on this screen.
                                        if (!response.isSuccessful()) {
                                            NLog.e(TAG, response.message());
                                            NLog.e(TAG, "On skip error");
                                            hideProgress();
                                            return;
                                        }

                                        // Save the user returned by the skip endpoint
                                        App.getInstance().setUser(response.body().data);
                                        // The user is saved before navigating, because
                                        // goToMainFragmentActivity finishes this activity.
                                        App.getInstance().saveDataAsync();
                                        goToMainFragmentActivity();
                                    }

                                    @Override
                                    public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                                        NLog.e(TAG, "On skip error");
                                        hideProgress();
                                    }
                                });
                    }
                });
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent makes later getIntent calls, in onStart's Branch init and in the
        // forwarding to the next screen, see the newest launch data.
        setIntent(intent);
    }

    /**
     * The button is enabled as soon as the badge field holds any character, spaces included.
     */
    private void showHideLoginBtn(){
        if (badgeId.getText().length() > 0) {
            loginButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            loginButton.setEnabled(true);
        } else {
            loginButton.setTextColor(getResources().getColor(R.color.text_grey));
            loginButton.setEnabled(false);
        }
    }

    public void loadData() {
        getMe();
    }

    /**
     * Returns 200 when a token was found and the profile request started, and 401 otherwise.
     * loadData ignores the value. A token counts if the in-memory user has one or shared
     * preferences hold ACCESS_TOKEN.
     */
    private int getMe() {
        if ((App.getInstance().hasUser() && App.getInstance().getLoggedInUser().getAccessToken() != null)
                || App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")) {
            showProgress();

            RetrofitApi.getInstance().getApiInterface()
                    .getMe()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseModel<UserLogged>>() {
                        @Override
                        public void onError(Throwable e) {
                            // With no connection the cached state decides; any other error is
                            // shown to the user.
                            if (e instanceof NoInternetException) {
                                doOfflineLogin();
                            } else {
                                hideProgress();
                                showAndLogError(e);
                            }
                        }

                        @Override
                        public void onNext(BaseModel<UserLogged> result) {
                            App.getInstance().setUser(result.data);
                            // After setUser the token test runs again, so a profile without a
                            // token keeps the user here.
                            if ((App.getInstance().hasUser() && App.getInstance().getLoggedInUser().getAccessToken() != null)
                                    || App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN"))
                                goToMainFragmentActivity();
                            else
                                hideProgress();
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });

            return 200;
        }

        return 401;
    }

    private void doOfflineLogin() {
        // This test is stricter than getMe's: it needs an in-memory user. With only ACCESS_TOKEN
        // in preferences and no user, getMe starts the request, but offline the screen stays on
        // login.
        if (App.getInstance().hasUser() && (App.getInstance().getLoggedInUser().getAccessToken() != null
                || App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN"))) {
            goToMainFragmentActivity();
        } else {
            hideProgress();
        }
    }

    //go to main activity
    public void goToMainFragmentActivity() {
        // CLEAR_TOP plus finish leaves no login screen on the back stack, and the launch extras
        // and URI travel with the intent.
        Intent i = new Intent(getBaseContext(), MainFragmentActivity.class).putExtras(this.getIntent());
        i.setData(getIntent().getData());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
    
    public void goToBadgeRetrievalActivity() {
        // This activity isn't finished here, so Back returns to the login form.
        Intent i = new Intent(getBaseContext(), BadgeRetrievalActivity.class);
        startActivity(i);
    }

    private void hideLoginShowAnimation() {
        // Uses the same token test as getMe, and hides the form on the UI thread while progress
        // shows.
        if ((App.getInstance().hasUser() && App.getInstance().getLoggedInUser().getAccessToken() != null)
                || App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //hide all UI elements and show animation
                    title.setVisibility(View.INVISIBLE);
                    description.setVisibility(View.INVISIBLE);
                    badgeId.setVisibility(View.INVISIBLE);
                    email.setVisibility(View.INVISIBLE);
                    loginButton.setVisibility(View.INVISIBLE);
                    badgeRecoveryButton.setVisibility(View.INVISIBLE);
                    showProgress();
                }

            });
        }
    }
    
    /**
     * Opens badge retrieval through goToBadgeRetrievalActivity.
     */
    public void badgeRecoveryClick(View v) {
        goToBadgeRetrievalActivity();
    }
}
