/*
 * Runs the LinkedIn OAuth login inside a frameless dialog. onCreate reads the arguments into
 * mUserRegistrationId and isUpdateProfileOnly, which getLogin later reads. onCreateView shows a
 * loading overlay and opens the authorization page in the web view. The WebViewClient catches the
 * redirect, takes its code and calls getLinkedInAccessToken, which stores the token and passes it
 * to getLogin. The listener must be set before a result arrives, since each outcome is dropped
 * while it is null.
 */
package com.zenredor.login;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.onboarding.ProfileSocialUpdateCompletedEvent;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostLinkedIn;
import com.zenredor.util.retrofit.postmodels.PostLinkedInReqIdNoProfile;
import com.zenredor.util.tasks.generic.GetLinkedInAccessTokenTask;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.models.NArrayList;
import dk.taltaren.tasks.NAsyncV2;
import dk.taltaren.utils.NLog;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * LinkedIn login in a web view: LinkedIn's authorization page redirects to REDIRECT_URL with a
 * code, which is exchanged for an access token (kept in App.data), which logs in to the backend.
 * Arguments: "userRegistrationId" attaches the login to a registration; ARGS_IS_UPDATE_PROFILE_ONLY
 * fills the logged-in user's profile instead (ProfileSocialUpdateCompletedEvent).
 */
public class LinkedInDialogFragment extends DialogFragment {

    /**
     * Log tag for backend login errors.
     */
    public static final String TAG = "LinkedInDialogFragment";
    public static final String ARGS_IS_UPDATE_PROFILE_ONLY = "ARGS_IS_UPDATE_PROFILE_ONLY";
    /**
     * The same value goes as redirect_uri in both the authorization URL and the token URL. The web
     * view never loads it, because shouldOverrideUrlLoading intercepts it.
     */
    public static final String REDIRECT_URL = "http://events.example/linkedincallback";
    /** LinkedIn's OAuth host; zenredor.server replaces it. */
    static final String LINKEDIN_URL = System.getProperty("zenredor.server", "https://www.linkedin.com") + "/oauth/v2/";

    private WebView webView;
    private FrameLayout loadingFl;
    /**
     * Set only from the "userRegistrationId" argument; when non-null, getLogin uses the
     * registration-linked call.
     */
    private String mUserRegistrationId;
    /**
     * Stays false when the dialog has no arguments.
     */
    private boolean isUpdateProfileOnly;

    /**
     * May stay null; each callback checks for it and otherwise reports nothing.
     */
    private OnLinkedInDialogListener onLinkedInDialogListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            mUserRegistrationId = args.getString("userRegistrationId");
            isUpdateProfileOnly = args.getBoolean(ARGS_IS_UPDATE_PROFILE_ONLY, false);
        }
        setStyle(STYLE_NO_FRAME, R.style.NAppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_linkedin, container, false);

        webView = view.findViewById(R.id.fragment_login_wv);
        loadingFl = view.findViewById(R.id.activity_main_loading_fl);
        TextView loadingTv = view.findViewById(R.id.loading_title_tv);
        TextView loadingLine1Tv = view.findViewById(R.id.loading_title_line1_tv);
        loadingTv.setText(App.data.getTranslation().utilLoading);
        loadingLine1Tv.setText(App.data.getTranslation().loginLoadingText);
        NFontContainer.setFont(App.latoRegular, loadingTv);
        NFontContainer.setFont(App.latoitalic, loadingLine1Tv);
        view.findViewById(R.id.activity_main_loading_edge_iv).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pulse));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading overlay after each page finishes, first of all the
                // authorization page that onCreateView starts under the overlay.
                loadingFl.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any address other than the redirect is loaded into this same web view. Returning
                // true tells WebView the app handled the navigation.
                if (!url.startsWith(REDIRECT_URL)) {
                    webView.loadUrl(url);
                    return true;
                }
                // For example, a redirect ending in "?code=AQX1" yields the code "AQX1". A
                // redirect carrying no code parameter closes the dialog below.
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                if (code == null) {
                    // The user refused (error=user_cancelled_login and the like).
                    dismiss();
                    return true;
                }
                // Covers the web view again while the token and login requests run.
                loadingFl.setVisibility(View.VISIBLE);
                // Each value is passed through Uri.encode, so a character such as & or / in the
                // code, the redirect or the key can't split the query.
                getLinkedInAccessToken(LINKEDIN_URL + "accessToken?grant_type=authorization_code&code=" + Uri.encode(code)
                        + "&redirect_uri=" + Uri.encode(REDIRECT_URL) + "&client_id=" + Uri.encode(Properties.getInstance().getLinkedInApiKey()));
                return true;
            }
        });
        loadingFl.setVisibility(View.VISIBLE);
        // The scope is written already percent-encoded (%20 is a space), so it is appended as is
        // rather than passed through Uri.encode.
        webView.loadUrl(LINKEDIN_URL + "authorization?response_type=code&client_id=" + Uri.encode(Properties.getInstance().getLinkedInApiKey())
                + "&redirect_uri=" + Uri.encode(REDIRECT_URL) + "&scope=r_liteprofile%20r_emailaddress");
        return view;
    }

    /**
     * On success the token goes on to getLogin. On a connection error the user can retry with the
     * same URL, which resends the same authorization code, or close the dialog. Any other error
     * only reaches the listener.
     */
    private void getLinkedInAccessToken(final String accessTokenUrl) {
        new GetLinkedInAccessTokenTask(accessTokenUrl, new NAsyncV2.NAsyncListener<NArrayList<String>>() {
            @Override
            public void onSuccess(NArrayList<String> result) {
                // [expires_in seconds, access token]
                App.data.setLinkedInTokenExpireSeconds(Long.parseLong(result.get(0)));
                App.data.setLinkedInToken(result.get(1));
                // Saving starts before the backend login, so the stored token does not depend on
                // that login succeeding.
                App.getInstance().saveDataAsync();
                getLogin(result.get(1));
            }

            @Override
            public void onConnectionError(int statusCode) {
                ErrorHandler.onAPIConnectionError(getActivity(), false, new ErrorHandler.OnRetryDialogListener() {
                    @Override
                    public void onRetry() {
                        getLinkedInAccessToken(accessTokenUrl);
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                // The error code is not passed on; the listener gets only onLoginError.
                if (onLinkedInDialogListener != null) {
                    onLinkedInDialogListener.onLoginError();
                }
            }

            @Override
            public void onAlways() {
            }
        }).execute();
    }

    /**
     * Logs in to the backend with the given LinkedIn access token: the listener gets the user, or
     * onLoginError.
     */
    public void getLogin(String token) {
        // With a registration id, the login is tied to that registration through
        // PostLinkedInReqIdNoProfile; otherwise PostLinkedIn is sent. Both calls carry the
        // LinkedIn token as their first argument.
        Call<BaseModel<UserLogged>> call = mUserRegistrationId != null
                ? RetrofitApi.getInstance().getApiInterface().postLoginLinkedInWithRegIdNoProfile(token, new PostLinkedInReqIdNoProfile(mUserRegistrationId, "linkedin"))
                : RetrofitApi.getInstance().getApiInterface().postLoginLinkedIn(token, new PostLinkedIn("", "linked"));
        call.enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                // An HTTP error is logged under TAG with the response message, and nothing is
                // stored.
                if (!response.isSuccessful()) {
                    NLog.e(TAG, response.message());
                    if (onLinkedInDialogListener != null) {
                        onLinkedInDialogListener.onLoginError();
                    }
                    return;
                }
                // In profile-update mode the returned user replaces App's current user and is
                // saved, and the event is posted, all before the listener runs. When data is null,
                // nothing is stored and no event is posted, but onLoginSucces still receives the
                // null.
                if (isUpdateProfileOnly && response.body().data != null) {
                    App.getInstance().setUser(response.body().data);
                    App.getInstance().saveDataAsync();
                    EventBus.getDefault().post(new ProfileSocialUpdateCompletedEvent());
                }
                if (onLinkedInDialogListener != null) {
                    onLinkedInDialogListener.onLoginSucces(response.body().data);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                // A network failure gives the same onLoginError as an HTTP error; the Throwable is
                // not logged.
                if (onLinkedInDialogListener != null) {
                    onLinkedInDialogListener.onLoginError();
                }
            }
        });
    }

    /**
     * The field is read when each callback runs, so the listener only has to be set before a
     * result arrives.
     */
    public void setOnLinkedInDialogListener(OnLinkedInDialogListener onLinkedInDialogListener) {
        this.onLinkedInDialogListener = onLinkedInDialogListener;
    }

    /**
     * Receives the outcome of the login: the logged-in user, or an error.
     */
    public interface OnLinkedInDialogListener {

        void onLoginSucces(UserLogged userLogged);

        /**
         * Called after a failed token exchange other than a connection error, which gets a retry
         * dialog instead, and after a failed backend login.
         */
        void onLoginError();
    }
}
