/*
 * Login screen that signs a user in with email and password, Facebook, or a LinkedIn dialog, then
 * sends them to the main screen. On create, getMe checks for a saved access token and, if one
 * exists, can skip the form entirely. Each successful login stores the user in App and calls
 * loginCompleteNowNextStep. That method records mCommunityId, loads matches and the joined
 * container, then fetches tutorial cards. The cards decide between opening MainFragmentActivity
 * directly and startWithTutorial, which joins mCommunityId first. Facebook results only arrive
 * because onActivityResult forwards them to fbCallbackManager, which onCreate creates.
 */
package com.zenredor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.OnClick;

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
import com.zenredor.login.LinkedInDialogFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostRefidAndEmail;
import com.zenredor.util.retrofit.postmodels.PostSSOLogin;
import com.zenredor.util.retrofit.postmodels.PostSkip;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GripLoginPassActivity extends BaseActivityNew {

    private static final String TAG = GripLoginPassActivity.class.getSimpleName();
    /**
     * Created in onCreate; Facebook login results reach the registered callback only through this
     * manager, fed from onActivityResult.
     */
    private CallbackManager fbCallbackManager;
    /**
     * Keys of the username/password credential map built in onLoginClick.
     */
    public static final String PARAM_SSO_DATA_USERNAME = "username";
    public static final String PARAM_SSO_DATA_PASSWORD = "password";

    private UserLogged user;

    @Bind(R.id.email) EditText email;
    @Bind(R.id.password) EditText password;
    @Bind(R.id.btn_login) Button loginButton;
    @Bind(R.id.button_facebook) Button facebookButton;
    @Bind(R.id.button_linkedin) Button linkedinButton;
    /**
     * May be null after binding, because the binder looks this view up as optional.
     */
    @Nullable @Bind(R.id.title) TextView title;

    /**
     * Sent to the LinkedIn dialog as its userRegistrationId argument.
     */
    private String mUserRegistrationId;
    private String mCommunityName;
    /**
     * Set by loginCompleteNowNextStep from the user's current container; startWithTutorial and
     * joinContainer read it, so they have to run after that step.
     */
    private int mCommunityId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated first; the font, hint, watcher and clipboard steps below all work
        // on views from it.
        setContentView(R.layout.activity_grip_login_pass);

        // Fonts
        NFontContainer.setFont(App.latoLight, new TextView[]{title});
        NFontContainer.setFont(App.latoRegular, new TextView[]{facebookButton, linkedinButton,
                email, password, loginButton});

        // Button labels and field hints come from the translation held in App.data, not from
        // string resources.
        setTranslationStrings();

        // One watcher is shared by both fields, so editing either one re-evaluates whether the
        // login button is enabled.
        email.addTextChangedListener(emailAndPassValidatingListener);
        password.addTextChangedListener(emailAndPassValidatingListener);

        // The SDK is initialised before the callback manager is created and before any
        // LoginManager use in onFacebookClick.
        FacebookSdk.sdkInitialize(this);
        fbCallbackManager = CallbackManager.Factory.create();
        disableClipboard(email);
        disableClipboard(password);

        // If a token is already stored, this may forward the user to the main screen before they
        // touch the form.
        loadData();
    }

    private void setTranslationStrings() {
        loginButton.setText(App.data.getTranslation().loginSignInCredentials);
        email.setHint(App.data.getTranslation().whiteLabelLoginBadgeAndEmailEmail);
        password.setHint(App.data.getTranslation().loginSSOPassword);
        linkedinButton.setText(App.data.getTranslation().loginSignInLinkedIn);
        facebookButton.setText(App.data.getTranslation().loginWithFacebook);
    }

    @OnClick(R.id.btn_login)
    public void onLoginClick(View v){
        hideKeyboard();
        showProgress();
        //clear old token
        App.getInstance().clearToken();


        Map<String, String> credential = new HashMap<>();
        credential.put(PARAM_SSO_DATA_USERNAME, email.getText().toString());
        credential.put(PARAM_SSO_DATA_PASSWORD, password.getText().toString());

        // SSO
        PostSSOLogin postSsoLogin = new PostSSOLogin(Properties.getInstance().getSsoProtocol(),
                Properties.getInstance().getSsoIdpName(), credential);

        // OLD LOGIN
        RetrofitApi.getInstance().getApiInterface().postRefidAndEmail(App.data.getGripToken(),
                new PostRefidAndEmail(password.getText().toString(), email.getText().toString().trim()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel<UserLogged>>() {

            @Override
            public void onCompleted() {
                if (loginButton != null){
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On a failed first request, the progress is hidden, the error shown, and the
                // button re-enabled so the user can retry.
                hideProgress();
                showAndLogError(e);
                loginButton.setEnabled(true);
            }

            @Override
            public void onNext(BaseModel<UserLogged> result) {
                NLog.d(TAG, "result: "+result.data.getName());

                // do skip
                RetrofitApi.getInstance().getApiInterface().postSkip(result.data==null ?
                                null : result.data.getAccessToken(),
                        new PostSkip(result.data.getRegistrationId()))
                        .enqueue(new Callback<BaseModel<UserLogged>>() {
                            @Override
                            public void onResponse(Call<BaseModel<UserLogged>> call,
                                                   Response<BaseModel<UserLogged>> response) {
                                // An unsuccessful skip response stops the flow with progress
                                // hidden; the user stays on this screen.
                                if (!response.isSuccessful()) {
                                    NLog.e(TAG, response.message());
                                    NLog.e(TAG, "On skip error");
                                    hideProgress();
                                    return;
                                }

                                // Storing this user before loginCompleteNowNextStep matters,
                                // because that method reads the current container id from
                                // App.data's user.
                                App.getInstance().setUser(response.body().data);
                                App.getInstance().saveDataAsync();

                                loginCompleteNowNextStep();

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

    /**
     * commit writes synchronously; getMe and doOfflineLogin check this same ACCESS_TOKEN key on
     * later starts.
     */
    public void saveAccessToken(String accessToken) {
        SharedPreferences.Editor editor = App.getInstance().getSharedPrefs().edit();
        editor.putString("ACCESS_TOKEN", accessToken);
        editor.commit();
    }

    /**
     * Chooses the post-login route from the tutorial cards. An error, a null body, null data or an
     * empty list (size 0) goes straight to the main screen; any cards lead to startWithTutorial.
     */
    private void goToStartSwipingActivity() {
        NLog.i(TAG, "goToStartSwipingActivity");
        RetrofitApi.getInstance().getApiInterface().getTutorialCards().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseArrayModel<TutorialCards>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                goToMainFragmentActivity();
            }

            @Override
            public void onNext(BaseArrayModel<TutorialCards> tutorialCardsBaseModel) {
                if (tutorialCardsBaseModel == null || tutorialCardsBaseModel.data == null || tutorialCardsBaseModel.data.size() == 0) {
                    NLog.i(TAG, "SocialMEdia 1");
                    goToMainFragmentActivity();
                } else {
                    startWithTutorial();
                }
            }
        });
    }

    /**
     * Passes this activity's extras and data URI on, so whatever launched the login reaches the
     * main screen. CLEAR_TOP plus finish keeps the login screen out of the back stack.
     */
    public void goToMainFragmentActivity() {
        startActivity(new Intent(getBaseContext(), MainFragmentActivity.class)
                .putExtras(getIntent())
                .setData(getIntent().getData())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        finish();
    }



    private TextWatcher emailAndPassValidatingListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { /* empty implementation */}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            updateLoginButton();
        }

        @Override
        public void afterTextChanged(Editable editable) { /* empty implementation */}
    };

    /**
     * Called on every keystroke. The button is enabled only when the email is non-empty and fully
     * matches Patterns.EMAIL_ADDRESS and the password is non-empty. For example, "name@" with any
     * password leaves it disabled.
     */
    private void updateLoginButton() {
        boolean isValidEmail = !TextUtils.isEmpty(email.getText().toString()) && Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches();
        boolean isValidPass = !TextUtils.isEmpty(password.getText().toString());

        if(isValidEmail && isValidPass){
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    private void loadData() {
        getMe();
    }

    /**
     * Get meta info about current user from gRIP api
     *
     * @return 200 if the request was started, 401 if there is no access token
     */
    private int getMe() {
        // Either an in-memory user with an access token or a stored ACCESS_TOKEN preference is
        // enough to try the request.
        if ((App.getInstance().hasUser() && App.getInstance().getLoggedInUser().getAccessToken() != null) || App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")) {
            showProgress();
            RetrofitApi.getInstance().getApiInterface().getMe()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseModel<UserLogged>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Without a network, the cached session is used instead; any other
                            // error just hides the progress and leaves the form usable.
                            if (e instanceof NoInternetException) {
                                doOfflineLogin();
                            } else {
                                hideProgress();
                            }
                        }

                        @Override
                        public void onNext(BaseModel<UserLogged> userModel) {
                            // The fetched user replaces the stored one, and the same token check
                            // is repeated against it before navigating.
                            App.getInstance().setUser(userModel.data);

                            if ((App.getInstance().hasUser() && App.getInstance().getLoggedInUser().getAccessToken() != null)
                                    || App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")) {

                                goToMainFragmentActivity();
                            }
                        }
                    });
            return 200;
        } else {
            return 401;
        }
    }

    private void doOfflineLogin() {
        // This check is stricter than getMe's: a stored user is required. For example, an
        // ACCESS_TOKEN preference with no user in App leaves the form on screen.
        if (App.getInstance().hasUser() && (App.getInstance().getLoggedInUser().getAccessToken() != null || App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN"))) {
            goToMainFragmentActivity();
        } else {
            hideProgress();
        }
    }

    @OnClick(R.id.button_facebook)
    public void onFacebookClick(View v){
        showProgress();

        // A current, unexpired Facebook token skips the SDK login and goes straight to the
        // backend. Otherwise the callback is registered and the SDK login is started.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) loginWithFb();
        else {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.registerCallback(fbCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // The Facebook token is kept in App.data and persisted before the
                            // backend login is attempted.
                            String fbToken = loginResult.getAccessToken().getToken();
                            App.data.setFbToken(fbToken);
                            App.getInstance().saveDataAsync();
                            loginWithFb();
                        }

                        @Override
                        public void onCancel() {}

                        @Override
                        public void onError(FacebookException exception) {showAndLogError(exception);}
                    });
            // With null permissions the SDK asks for its default read permissions; the result
            // comes back through onActivityResult.
            loginManager.logInWithReadPermissions(this, null);
        }
    }

    /**
     * Re-reads the SDK's current token, which a successful SDK login has just set; with no valid
     * token, this method does nothing.
     */
    private void loginWithFb() {
        // Fb
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()){

            // The button stays disabled while the request is in flight and is re-enabled on every
            // response and failure below.
            facebookButton.setEnabled(false);

            RetrofitApi.getInstance().getApiInterface().postLoginFacebook(accessToken.getToken()).enqueue(new Callback<BaseModel<UserLogged>>() {
                @Override
                public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                    facebookButton.setEnabled(true);
                    if (response.isSuccessful()) {
                        UserLogged user = response.body().data;

                        if (user == null) {
                            // A successful response without a user is reported through
                            // ErrorHandler, and the flow stops there.
                            ErrorHandler.onError(GripLoginPassActivity.this, false, null);
                            return;
                        }

                        // Save user
                        App.getInstance().setUser(response.body().data);
                        // Save User/Profile
                        App.getInstance().saveDataAsync();

                        //save access token
                        saveAccessToken(user.getAccessToken());
                        loginCompleteNowNextStep();

                    } else {
                        hideProgress();
                        showAndLogError(response.message());
                    }
                }

                @Override
                public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                    facebookButton.setEnabled(true);
                    hideProgress();
                    showAndLogError(t);
                }
            });
        }
    }

    /**
     * Starts two independent requests. The matches request replaces App.data's match list, using
     * clear then addAll so old entries do not stay behind. A matches failure is only logged and
     * does not block navigation.
     */
    private void loginCompleteNowNextStep() {
        // Stored here for startWithTutorial and joinContainer, which run later through
        // goToStartSwipingActivity.
        mCommunityId = App.data.getUser().getCurrentContainerId();
        // get matches
        RetrofitApi.getInstance().getApiInterface().getMatches2(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseThingCardModel>() {
            @Override
            public void onResponse(Call<BaseThingCardModel> call, Response<BaseThingCardModel> response) {
                if (!response.isSuccessful()){
                    Log.e(TAG, "Error getting matches!"+response.message());
                    return;
                }

                App.data.getUserMatches().clear();
                App.data.getUserMatches().addAll(response.body().data);
                App.getInstance().saveDataAsync();
            }

            @Override
            public void onFailure(Call<BaseThingCardModel> call, Throwable t) {
                Log.e(TAG, "Error getting matches!", t);
            }
        });

        // CONTAINER JOINED
        RetrofitApi.getInstance().getApiInterface().getContainerJoined(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                if (!response.isSuccessful()) Log.e(TAG, "Error getting container joined!"+response.message());
                // The container-joined result is only logged; success and failure both continue to
                // the tutorial check.
                goToStartSwipingActivity();
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                Log.e(TAG, "Error getting container joined!", t);
                goToStartSwipingActivity();
            }
        });
    }


    /**
     * Requests the joined container, then puts a join for mCommunityId. Any failure along the way
     * falls back to joinContainer. The first request's response is not inspected; any response
     * moves on to the put.
     */
    public void startWithTutorial()
    {
        NLog.i(TAG, "startWithTutorial");

        RetrofitApi.getInstance().getApiInterface().getContainerJoined(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {

                RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                        if (!response.isSuccessful()) {
                            joinContainer();
                            Log.e(TAG, "Error on put container join!"+response.message());
                            return;
                        }

                        // A successful join without data skips the local updates but still opens
                        // the main screen.
                        if (response.body().data !=  null)
                        {
                            //set new container ID
                            Container container = response.body().data;
                            App.data.getUserJoinedContainers().add(container);
                            // All swipables are disabled first, then the joined container's id is
                            // enabled, and it becomes the current container.
                            App.data.getUserCommunities().disableAllSwipables();
                            App.data.getUserCommunities().enableSwipeById(response.body().data.getId(), true);
                            App.data.setContainer(response.body().data);

                            //Tell Swipefragment to reset all filters
                            SwipeFragment.getInstance().communityFilterChanged = true;
                            SwipeFragment.getInstance().cardStackChanged = true;
                        }

                        //go to Mainevent finally
                        startActivity(new Intent(getBaseContext(),
                                MainFragmentActivity.class)
                                .putExtras(getIntent())
                                .setData(getIntent().getData())
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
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
     * Retries the join and opens the main screen whatever the outcome, so navigation never waits
     * on a successful join.
     */
    private void joinContainer(){
        RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                //go to Mainevent finally
                startActivity(new Intent(getBaseContext(),
                        MainFragmentActivity.class)
                        .putExtras(getIntent())
                        .setData(getIntent().getData())
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); // clear the entire stack

                finish();
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                //go to Mainevent finally
                startActivity(new Intent(getBaseContext(),
                        MainFragmentActivity.class)
                        .putExtras(getIntent())
                        .setData(getIntent().getData())
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); // clear the entire stack

                finish();
            }
        });
    }


    @Override
    // Facebook
    // ===========================================================
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to fbCallbackManager is what delivers the Facebook login result; without it,
        // the callback registered in onFacebookClick never fires.
        super.onActivityResult(requestCode, resultCode, data);

        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
    // ===========================================================

    @OnClick(R.id.button_linkedin)
    public void onLinkedInClick(View v){
        startLoginDialog();
    }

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
     * The dialog is shown through a transaction added to the back stack, so Back dismisses it. On
     * success the user is identified in Mixpanel, stored with their token, and the normal next
     * step runs.
     */
    private void startLoginDialog() {

        // Create the fragment and show it as a dialog.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.addToBackStack(null);
        LinkedInDialogFragment mLinkedInDialogFragment = new LinkedInDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("userRegistrationId", mUserRegistrationId);
        mLinkedInDialogFragment.setArguments(arguments);

        mLinkedInDialogFragment.setOnLinkedInDialogListener(new LinkedInDialogFragment.OnLinkedInDialogListener() {
            @Override
            public void onLoginSucces(UserLogged user) {
                if (user != null){

                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(GripLoginPassActivity.this,
                            Properties.getInstance().getMixpanelKey());

                    mixpanel.getPeople().identify(String.valueOf(user.getId()));
                    mixpanel.alias(String.valueOf(user.getId()), null);
                    // A failure building the profile properties is caught and printed, so tracking
                    // problems do not stop the login.
                    try {
                        JSONObject props = new JSONObject();
                        props.put("$email", user.getEmail());
                        props.put("$name", user.getName());
                        props.put("$distinct_id", user.getId());
                        mixpanel.getPeople().set(props);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The user and token are saved before loginCompleteNowNextStep, which reads
                    // the current container from the stored user.
                    App.getInstance().setUser(user);
                    App.getInstance().saveDataAsync();

                    //save access token
                    saveAccessToken(user.getAccessToken());

                    if (mLinkedInDialogFragment != null) mLinkedInDialogFragment.dismiss();

                    loginCompleteNowNextStep();

                } else ErrorHandler.onError(GripLoginPassActivity.this, false, null);
            }

            @Override
            public void onLoginError() {
                showAndLogError(App.data.getTranslation().gripErrorSocialMedia);
            }
        });

        // show with a transaction commits it, using the class name as the fragment tag.
        mLinkedInDialogFragment.show(transaction, mLinkedInDialogFragment.getClass().getSimpleName());
    }

}
