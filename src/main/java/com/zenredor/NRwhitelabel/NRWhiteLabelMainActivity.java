/*
 * Shows a branded social sign-in screen and sends the user on once a session exists. On create it
 * checks for a stored session; if there is one, it fetches the profile through getMe and moves to
 * MainFragmentActivity. The LinkedIn button opens LinkedInDialogFragment. The Facebook button gets
 * an SDK access token and posts it to the backend. Both sign-in paths store the returned user in
 * App, write its access token to shared preferences under "ACCESS_TOKEN", and open
 * NRStartSwipingActivity. Facebook results only arrive because onActivityResult forwards them to
 * fbCallbackManager, which must be created before the Facebook button is used.
 */
package com.zenredor.NRwhitelabel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.login.LinkedInDialogFragment;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.UserLogged;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import io.branch.referral.Branch;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Text, banner and button visibility all come from Properties and translations, so one layout
 * serves every white-label build.
 */
public class NRWhiteLabelMainActivity extends BaseActivityNew {

    private final static String TAG = NRWhiteLabelMainActivity.class.getSimpleName();

    private TextView mTitleTv;
    private TextView mDescriptionTv;
    private TextView mDiscretionTv;
    private Button mLinkedInButton;

    /**
     * Receives the Facebook login activity result through onActivityResult and passes it to
     * whichever FacebookCallback is registered with LoginManager.
     */
    private CallbackManager fbCallbackManager;
    private Button mFacebookButton;
    private ImageView bannerImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.white_label_social_media_connect_activity);

        // The SDK is initialised before the callback manager is created and before any AccessToken
        // lookup in the click handler.
        FacebookSdk.sdkInitialize(this);
        fbCallbackManager = CallbackManager.Factory.create();

        mTitleTv = findViewById(R.id.title_tv);
        mDescriptionTv = findViewById(R.id.description_tv);
        mDiscretionTv = findViewById(R.id.discretion_tv);

        mLinkedInButton = findViewById(R.id.connect_linkedin_button);
        mFacebookButton = findViewById(R.id.connect_facebook_button);
        bannerImage = findViewById(R.id.banner);

        mLinkedInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginDialog();
            }
        });

        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress shown here is hidden by loginWithFb's network callbacks, or by
                // onCancel and onError when the SDK login does not complete.
                showProgress();

                // A current, unexpired token skips the Facebook login UI and goes straight to the
                // backend exchange.
                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
                    loginWithFb();
                } else {
                    //Login with FB
                    final LoginManager loginManager = LoginManager.getInstance();
                    // The callback is registered on every click that needs a fresh login, just
                    // before logInWithReadPermissions starts the SDK flow.
                    loginManager.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            String token = loginResult.getAccessToken().getToken();
                            // The token is kept in App.data, but loginWithFb reads
                            // AccessToken.getCurrentAccessToken() rather than this stored copy.
                            App.data.setFbToken(token);
                            App.getInstance().saveDataAsync();
                            loginWithFb();
                        }

                        @Override
                        public void onCancel() {
                            hideProgress();
                            mLinkedInButton.setEnabled(true);
                            mFacebookButton.setEnabled(true);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            NLog.d(error.toString());
                            hideProgress();
                            mLinkedInButton.setEnabled(true);
                            mFacebookButton.setEnabled(true);
                        }
                    });
                    // Null is passed as the permission list; the outcome returns through
                    // onActivityResult to the callback registered above.
                    loginManager.logInWithReadPermissions(NRWhiteLabelMainActivity.this, null);
                }
            }
        });

        // The banner is fetched only for a non-empty URL, so an unset banner leaves the layout's
        // default image.
        if(!TextUtils.isEmpty(Properties.getInstance().getBannerUrl())){
            App.loadImage(bannerImage, Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        }
        // Each sign-in button is removed from the layout when its provider is switched off for
        // this build.
        if(!Properties.getInstance().getFacebookLoginEnabled()){
            mFacebookButton.setVisibility(View.GONE);
        }
        if(!Properties.getInstance().getLinkedInLoginEnabled()){
            mLinkedInButton.setVisibility(View.GONE);
        }

        NFontContainer.setFont(App.latoBold, mTitleTv);
        NFontContainer.setFont(App.latoRegular, mDescriptionTv, mFacebookButton, mLinkedInButton);
        NFontContainer.setFont(App.latoitalic, mDiscretionTv);

        setTranslatedStrings();
        loadData();
    }

    private void setTranslatedStrings() {
        // Each of the three texts prefers the translation under the build's configurable key and
        // falls back to a built-in translation field when that value is empty.
        if(TextUtils.isEmpty(App.data.getTranslation().getString((Properties.getInstance().getTranslationKeySocialLoginTitle())))){
            mTitleTv.setText(App.data.getTranslation().whiteLabelSocialMediaConnectScreenTitle);
        } else {
            mTitleTv.setText(App.data.getTranslation().getString((Properties.getInstance().getTranslationKeySocialLoginTitle())));
        }

        if(TextUtils.isEmpty(App.data.getTranslation().getString((Properties.getInstance().getTranslationKeySocialLoginDescription())))){
            // In the fallback, both [company_name] and [event_name] are replaced with the
            // grip_event_name string resource. Example: "Join [event_name]" becomes "Join "
            // followed by that resource's text.
            mDescriptionTv.setText(App.data.getTranslation().whiteLabelSocialMediaConnectNoCompanyScreenDescription.replace("[company_name]",getString(R.string.grip_event_name)).replace("[event_name]", getString(R.string.grip_event_name)));
        } else {
            // Custom descriptions support only the [app_name] placeholder, which is filled from
            // Properties.APP_NAME.
            mDescriptionTv.setText(App.data.getTranslation().getString((Properties.getInstance().getTranslationKeySocialLoginDescription())).replace("[app_name]",Properties.getInstance().APP_NAME));
        }

        if(TextUtils.isEmpty(App.data.getTranslation().getString((Properties.getInstance().getTranslationKeySocialLoginDisclaimer())))){
            mDiscretionTv.setText(App.data.getTranslation().whiteLabelSocialMediaConnectScreenDiscretion);
        } else {
            mDiscretionTv.setText(App.data.getTranslation().getString((Properties.getInstance().getTranslationKeySocialLoginDisclaimer())));
        }

        // Button labels have no configurable override and always come from fixed translation
        // fields.
        mFacebookButton.setText(App.data.getTranslation().whitelabelSocialMediaConnectWithFacebook);
        mLinkedInButton.setText(App.data.getTranslation().whitelabelSocialMediaConnectWithLinkedIn);
    }

    /**
     * Opens the LinkedIn dialog on the back stack with a null "userRegistrationId" and handles its
     * result here.
     */
    private void startLoginDialog() {
        //////Start Linked In Dialog Fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        final LinkedInDialogFragment mLinkedInDialogFragment = new LinkedInDialogFragment();
        Bundle args = new Bundle();
        args.putString("userRegistrationId", null);
        mLinkedInDialogFragment.setArguments(args);
        mLinkedInDialogFragment.setOnLinkedInDialogListener(new LinkedInDialogFragment.OnLinkedInDialogListener() {
            @Override
            public void onLoginSucces(UserLogged userLogged) {
                // A null user from a successful dialog is still reported as a LinkedIn error.
                if (userLogged != null) {
                    // Mixpanel identify and alias both use the user id, so events are tied to the
                    // backend id.
                    final MixpanelAPI mixpanel = MixpanelAPI.getInstance(NRWhiteLabelMainActivity.this, Properties.getInstance().getMixpanelKey());
                    mixpanel.getPeople().identify(String.valueOf(userLogged.getId()));
                    mixpanel.alias(String.valueOf(userLogged.getId()), null);
                    try {
                        JSONObject props = new JSONObject();
                        props.put("$email", userLogged.getEmail());
                        props.put("$name", userLogged.getName());
                        props.put("$distinct_id", userLogged.getId());
                        mixpanel.getPeople().set(props);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The user is stored and the token is persisted before navigating, so the next
                    // screen finds an active session.
                    App.getInstance().setUser(userLogged);
                    App.getInstance().saveDataAsync();
                    saveAccessToken(userLogged.getAccessToken());
                    if (mLinkedInDialogFragment != null) {
                        mLinkedInDialogFragment.dismiss();
                    }
                    goToStartSwipingActivity();
                } else {
                    showAndLogError("Error on LinkedIn login");
                }
            }

            @Override
            public void onLoginError() {
                // The dialog is dismissed before the error is shown.
                mLinkedInDialogFragment.dismiss();
                showAndLogError("Error on LinkedIn login");
            }
        });
        mLinkedInDialogFragment.show(ft, mLinkedInDialogFragment.getClass().getSimpleName());
    }

    /**
     * Swaps the current Facebook token for a backend user and returns without a request when there
     * is no unexpired token.
     */
    private void loginWithFb() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null || accessToken.isExpired()) {
            return;
        }
        if (App.getInstance().getCurrentLocation() != null) {
            App.getInstance().getCurrentLocation().getLatitude();
            App.getInstance().getCurrentLocation().getLongitude();
        }

        // The Facebook button stays disabled while the request is in flight; both buttons are
        // re-enabled in onResponse and onFailure.
        mFacebookButton.setEnabled(false);
        Call<BaseModel<UserLogged>> loginCall = RetrofitApi.getInstance().getApiInterface().postLoginFacebook(accessToken.getToken());
        loginCall.enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                hideProgress();
                mFacebookButton.setEnabled(true);
                mLinkedInButton.setEnabled(true);
                // An HTTP success whose body carries null data is treated as a failed login, not
                // as a signed-in user.
                if (response.isSuccessful()) {
                    UserLogged userLogged = response.body().data;
                    if (userLogged == null) {
                        showAndLogError("Error on post Facebook token. Success = false");
                    } else {
                        App.getInstance().setUser(userLogged);
                        App.getInstance().saveDataAsync();
                        saveAccessToken(userLogged.getAccessToken());
                        goToStartSwipingActivity();
                    }
                } else {
                    showAndLogError("Error on post Facebook token");
                }
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable throwable) {
                hideProgress();
                showAndLogError("Failure on post Facebook token");
                // The null check guards the button references, since this callback runs
                // asynchronously after the request.
                if (mFacebookButton != null) {
                    mFacebookButton.setEnabled(true);
                    mLinkedInButton.setEnabled(true);
                }
            }
        });
    }


    /**
     * commit() writes synchronously, so the token is on disk before the next activity starts; the
     * session checks in getMe and onSplashScreenOver look for this key.
     */
    public void saveAccessToken(String accessToken) {
        SharedPreferences.Editor editor = App.getInstance().getSharedPrefs().edit();
        editor.putString("ACCESS_TOKEN", accessToken);
        editor.commit();
    }


    /**
     * Returns true when the package manager can resolve the package and false on
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Clears activities above the target and finishes this one, so Back does not return to the
     * sign-in screen.
     */
    private void goToStartSwipingActivity() {
        Intent decoupledStartSwipingIntent = new Intent(this, NRStartSwipingActivity.class);
        decoupledStartSwipingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(decoupledStartSwipingIntent);
        finish();
    }

    /**
     * Both buttons are disabled before the result is forwarded, and the Facebook callbacks or
     * loginWithFb's network callbacks re-enable them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLinkedInButton.setEnabled(false);
        mFacebookButton.setEnabled(false);
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies the same session test as getMe and navigates only when a user token or the stored
     * "ACCESS_TOKEN" key exists; otherwise the sign-in screen stays.
     */
    public void onSplashScreenOver() {
        hideProgress();

        if ((App.getInstance().hasUser() && App.getInstance().getLoggedInUser().getAccessToken() != null) ||
                App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")) {
            goToMainFragmentActivity();
        }
    }

    public void goToMainFragmentActivity() {
        Intent toActivity = new Intent(getBaseContext(), MainFragmentActivity.class);
        // The launching intent's extras and data URI are copied, so any deep-link payload reaches
        // MainFragmentActivity; onNewIntent keeps that intent current.
        startActivity((toActivity).putExtras(getIntent()).setData(getIntent().getData()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }


    public void loadData() {
        getMe();
    }

    /**
     * The returned code reflects only the local session test, not the server. With no session it
     * returns 401 at once and makes no request. With a session it starts the request and returns
     * 200 before any response arrives. loadData ignores the value.
     */
    private int getMe() {
        int responseCode;

        if ((App.getInstance().hasUser() && App.getInstance().getLoggedInUser().getAccessToken() != null) ||
                App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")) {
            responseCode = 200;
        } else {
            responseCode = 401;
            return responseCode;
        }

        showProgress();

        // The request runs on a new thread and results are observed on the main thread, so the
        // progress, error and navigation calls below touch the UI safely.
        RetrofitApi.getInstance().getApiInterface().getMe()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<UserLogged>>() {
                    @Override
                    public void onCompleted() {
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        // On error the user stays on this screen and can sign in with a button.
                        showAndLogError(e);
                    }

                    @Override
                    public void onNext(BaseModel<UserLogged> userLoggedBaseModel) {
                        // The fetched profile replaces the stored user before onSplashScreenOver
                        // checks the session and navigates.
                        App.getInstance().setUser(userLoggedBaseModel.data);
                        App.getInstance().saveDataAsync();

                        onSplashScreenOver();
                    }
                });
        return responseCode;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Logs a Base64 SHA digest of each signing certificate of "com.zenredor". Any failure
            // is only logged and never stops onResume.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.zenredor",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // MessageDigest "SHA" selects SHA-1; Base64 flag 0 is DEFAULT, which wraps output
                // and ends it with a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("hash key", new String(Base64.encode(md.digest(), 0)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }


        // Branch Integration
        // check if the activity was launched by a Branch deep link or normally
        if (Branch.isAutoDeepLinkLaunch(this)) {
            try {
                NLog.w(TAG, "Launched by Branch\n" +
                        Branch.getInstance().getLatestReferringParams().toString(3));

                // getString throws JSONException when the key is absent; the catch below prints it
                // and onResume continues.
                String value1 = Branch.getInstance().getLatestReferringParams().getString("auto_deeplink_key_1");

                NLog.w(TAG, "Launched by Branch on auto deep linking!\n" + value1);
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
        // The event is tracked on every pause, including the pause caused by navigating away after
        // sign-in.
        MixpanelAPI.getInstance(this, Properties.getInstance().getMixpanelKey()).track("Login - Time Spent");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent lets goToMainFragmentActivity forward the newest extras and
        // data instead of those from the first launch.
        this.setIntent(intent);
    }
}
