/*
 * Drives a username-and-password single sign-on screen: it fills its texts from translations,
 * enables the login button only while the inputs pass validation, and posts the credentials to the
 * SSO login endpoint. A successful login stores the user and access token, then runs a chain of
 * asynchronous Retrofit and Rx requests (matches, joined container, tutorial cards, container
 * join), and each callback picks the next step. Every branch of that chain that navigates opens
 * MainFragmentActivity with this activity's extras and data, then finishes this screen. On
 * creation, an existing user token or a stored ACCESS_TOKEN makes it fetch the current user and go
 * straight to the main screen.
 */
package com.zenredor.whitelabel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.OnClick;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.BadgeRetrievalActivity;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostSSOLogin;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WhiteLabelSSOLoginPassActivity extends BaseActivityNew
{
    private static final String TAG = WhiteLabelSSOLoginPassActivity.class.getSimpleName();
    private String mCommunityName = "";
    /**
     * Holds the second description link's URL, set by processDescription. Its click handler reads
     * this field at the moment of the tap.
     */
    private String urlString2;
    /**
     * Set from the logged-in user's current container id in loginSuccessful, and used as the
     * container id by startWithTutorial and joinContainer.
     */
    private int mCommunityId;

    /**
     * Nullable because the binder looks up R.id.title as an optional view.
     */
    @Bind(R.id.title)               @Nullable TextView title;
    @Bind(R.id.description)         TextView description;
    @Bind(R.id.btn_login)           Button loginButton;
    @Bind(R.id.email)               EditText email;
    @Bind(R.id.password)            EditText password;
    @Bind(R.id.error_tv)            TextView errorText;
    @Bind(R.id.banner)              ImageView bannerImage;
    @Bind(R.id.badge_retrieve_button)               TextView badgeRecoveryButton;

    /**
     * Map keys for the credentials inside the SSO login post body built in onLoginClick.
     */
    public static final String PARAM_SSO_DATA_USERNAME = "username";
    public static final String PARAM_SSO_DATA_PASSWORD = "password";

    private boolean shouldValidateEmail;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso_proprietary);

        // Bold font goes on the title and both buttons, regular font on the body text and input
        // fields.
        NFontContainer.setFont(App.latoBold, title, loginButton, badgeRecoveryButton);
        NFontContainer.setFont(App.latoRegular, description, errorText, email, password);

        // Texts are set before the watchers are added, so setting hints and labels here does not
        // trigger validation.
        setTranslationStrings();

        // One shared watcher covers both fields, so editing either one re-runs updateLoginButton
        // against both.
        email.addTextChangedListener(emailAndPassValidatingListener);
        password.addTextChangedListener(emailAndPassValidatingListener);

        // The banner is loaded only when a banner URL is configured; otherwise the image view
        // keeps whatever the layout gives it.
        if(!TextUtils.isEmpty(Properties.getInstance().getBannerUrl()))
            App.loadImage(bannerImage, Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);

        // If a token is already known, this can fetch the user and leave the screen before anyone
        // types.
        loadData();


        //===== DISABLE CLIPBOARD FOR FILL IN TEXT FIELDS ================
        disableClipboard(email);
        disableClipboard(password);

        //===== Restore Password Button =====================================
        badgeRecoveryButton.setVisibility(TextUtils.isEmpty(Properties.getInstance().passwordResetUrl) ? View.GONE : View.VISIBLE);

    }


    /**
     * Each text comes from the translation bundle. Title and description fall back to string
     * resources when their translation key resolves to an empty string.
     */
    private void setTranslationStrings()
    {
        if(Properties.getInstance() != null)
        {
            // An empty translation for the configured title key means the resource header is used
            // instead.
            if (TextUtils.isEmpty(App.data.getTranslation().getString(Properties.getInstance().getTranslationKeyEmailLoginTitle())))
                title.setText(getResources().getString(R.string.grip_login_header));
            else
                title.setText(App.data.getTranslation().getString(Properties.getInstance().getTranslationKeyEmailLoginTitle()));


            // The resource fallback replaces the [community_name] placeholder, while the
            // translated text replaces [app_name]; only the translated text gets link processing.
            if (TextUtils.isEmpty(App.data.getTranslation().getString(Properties.getInstance().getTranslationKeyEmailLoginDescription())))
                description.setText(getResources().getString(R.string.grip_login_description).replace("[community_name]", Properties.getInstance().APP_NAME));
            else
            {
                String description_string = App.data.getTranslation().getString(Properties.getInstance().getTranslationKeyEmailLoginDescription()).replace("[app_name]", Properties.getInstance().APP_NAME);
                Spannable processedText = processDescription(new SpannableStringBuilder(description_string));
                description.setText(processedText);
                // LinkMovementMethod makes the ClickableSpans added by processDescription respond
                // to taps; without it the links would only be coloured.
                description.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        loginButton.setText(App.data.getTranslation().whiteLabelBadgeIdLandingScreenLoginButton);
        // The hint uses the same validEmailRequired flag as updateLoginButton, so an email hint
        // appears exactly when an email format is enforced.
        if(Properties.getInstance().SSO_METADATA != null && Properties.getInstance().SSO_METADATA.getValidEmailRequired())
            email.setHint(App.data.getTranslation().loginSSOEmail);
        else
            email.setHint(App.data.getTranslation().loginSSOLoginHint);

        password.setHint(App.data.getTranslation().loginSSOPassword);
        // The general error text is set once here; errorText is only made visible after a
        // non-successful login response.
        errorText.setText(App.data.getTranslation().loginErrorGeneral);

        //===== BADGE ID LINK ===========================================================================================
        String badgeIdRecoveryLinkPressHere = App.data.getTranslation().loginBadgeIdRetrieveLinkPressHere;
        // The underline covers the first occurrence of the press-here text. For example, "Forgot
        // it? " plus "Tap here" gives "Forgot it? Tap here", underlined from index 11 to 19.
        String badgeIdRecoveryLinkString = App.data.getTranslation().loginBadgeIdRetrieveLink + badgeIdRecoveryLinkPressHere;
        SpannableStringBuilder recoveryLinkForgotBadgeIdProcessedText = new SpannableStringBuilder(badgeIdRecoveryLinkString);
        recoveryLinkForgotBadgeIdProcessedText.setSpan(new UnderlineSpan(), badgeIdRecoveryLinkString.indexOf(badgeIdRecoveryLinkPressHere), badgeIdRecoveryLinkString.indexOf(badgeIdRecoveryLinkPressHere) + badgeIdRecoveryLinkPressHere.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        badgeRecoveryButton.setText(recoveryLinkForgotBadgeIdProcessedText);
    }


    /**
     * Turns up to two anchor tags of class event-link into plain text with coloured, clickable
     * spans and returns the rewritten Spannable. Any exception, such as a bad substring index from
     * malformed markup, is printed, and the text as processed so far is returned.
     */
    private Spannable processDescription(Spannable text)
    {
        Spannable captionPrettySpannable = text;
        int indexLink2 = -1;

        //===== LINK 1 ===========================
        try
        {
            // Text without the event-link marker is returned unchanged, and a second link is only
            // looked for after a first one is found.
            if(captionPrettySpannable.toString().contains("<a class=\"event-link\""))
            {
                int indexLinkStart = captionPrettySpannable.toString().indexOf("<a class=\"event-link\"");
                // The end is the first closing tag anywhere in the text, plus its 4 characters.
                // For example, in `Go <a class="event-link" href="U">here</a>.` indexLinkStart is
                // 3 and link is the whole anchor.
                int indexLinkEnd = captionPrettySpannable.toString().indexOf("</a>")+4;
                String link = captionPrettySpannable.toString().substring(indexLinkStart, indexLinkEnd);

                // the URL starts right after: <a class="event-link" href="
                final String urlString = link.substring(28, link.indexOf(">")-1);
                // The visible text sits between the first '>' and the closing tag, "here" in that
                // example, and the URL ends one character before '>' to drop the closing quote.
                final String text_string = link.substring(link.indexOf(">")+1, link.indexOf("</a>"));

                // replace removes every copy of the exact anchor string, which gives "Go here." in
                // the example, with the link text at 3 to 7.
                captionPrettySpannable = new SpannableStringBuilder(captionPrettySpannable.toString().replace(link, text_string));

                //===== LINK 2 ===========================================================================================
                urlString2 = "";
                String text_string2 = "";
                if(captionPrettySpannable.toString().contains("<a class=\"event-link\""))
                {
                    // The second index is taken in the text after the first anchor was stripped,
                    // so it already matches the final string, provided it lies after the first
                    // link.
                    indexLink2 = captionPrettySpannable.toString().indexOf("<a class=\"event-link\"");
                    int indexLinkEnd2 = captionPrettySpannable.toString().indexOf("</a>")+4;
                    String link2 = captionPrettySpannable.toString().substring(indexLink2, indexLinkEnd2);

                    // The second URL goes into the field rather than a final local.
                    urlString2 = link2.substring(28, link2.indexOf(">")-1);
                    text_string2 = link2.substring(link2.indexOf(">")+1, link2.indexOf("</a>"));

                    captionPrettySpannable = new SpannableStringBuilder(captionPrettySpannable.toString().replace(link2, text_string2));
                }

                //================================================================================================================
                captionPrettySpannable.setSpan(new ForegroundColorSpan(Properties.getInstance().getGlobalColor()), indexLinkStart, indexLinkStart + text_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The span covers exactly the visible first link text, from indexLinkStart to
                // indexLinkStart plus its length.
                ClickableSpan clickableSpan = new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        openLink(urlString);
                    }

                    // The empty override skips the default link paint, so the ForegroundColorSpan
                    // set just before decides the colour.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // keep the text without the default link styling
                    }
                };
                captionPrettySpannable.setSpan(clickableSpan, indexLinkStart, indexLinkStart + text_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                //=================================================================================================================================

                if(indexLink2 != -1)
                {
                    // The second link gets the same global colour and click handling, but only if
                    // a second anchor was found.
                    captionPrettySpannable.setSpan(new ForegroundColorSpan(Properties.getInstance().getGlobalColor()), indexLink2, indexLink2 + text_string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    clickableSpan = new ClickableSpan()
                    {
                        @Override
                        public void onClick(View widget)
                        {
                            // urlString2 is read when the link is tapped, not when the span was
                            // created.
                            openLink(urlString2);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // keep the text without the default link styling
                        }
                    };
                    captionPrettySpannable.setSpan(clickableSpan, indexLink2, indexLink2 + text_string2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }catch (Exception e)
        {
            // Errors are swallowed, so the description still shows, possibly with raw markup left
            // in.
            e.printStackTrace();
        }
        return captionPrettySpannable;
    }

    /**
     * Opens the URL with an ACTION_VIEW intent; failures such as no app handling the URI are
     * printed and otherwise ignored.
     */
    private void openLink(String url)
    {
        try
        {
            Intent openInBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(openInBrowserIntent);
        } catch (Exception e){ e.printStackTrace();}
    }



    //=======================================================================================================================
    @OnClick(R.id.btn_login)
    public void onLoginClick(View v)
    {
        // The keyboard is hidden and progress shown before the network call; progress is cleared
        // here only on the failure paths below.
        this.hideKeyboard();
        showProgress();

        final Map<String, String> data = new HashMap<>();
        // Raw field text is sent without trimming, under the username and password keys.
        data.put(PARAM_SSO_DATA_USERNAME, email.getText().toString());
        data.put(PARAM_SSO_DATA_PASSWORD, password.getText().toString());

        // The post carries the configured SSO protocol and identity provider name along with the
        // credential map.
        PostSSOLogin postModel = new PostSSOLogin(Properties.getInstance().getSsoProtocol(), Properties.getInstance().getSsoIdpName(), data);

        RetrofitApi.getInstance().getApiInterface().loginWithSSO(postModel).enqueue(new Callback<BaseModel<UserLogged>>()
        {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, retrofit2.Response<BaseModel<UserLogged>> response)
            {
                // Only HTTP success proceeds; a non-2xx reply shows the preset general error and
                // keeps the user on this screen.
                if(response.isSuccessful())
                {
                    // Progress stays visible while loginSuccessful starts its follow-up requests.
                    loginSuccessful(response.body().data);
                }
                else
                {
                    hideProgress();
                    errorText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t)
            {
                // Something went wrong
                hideProgress();
                // A transport-level failure goes to showAndLogError instead of the inline
                // errorText.
                showAndLogError(t);
                t.printStackTrace();
            }
        });
        //=================================================================================================================
    }

    /**
     * Registers the user with Mixpanel, stores the user and access token, remembers the container
     * id, then starts the post-login requests. A null user goes to ErrorHandler and the login
     * chain stops.
     */
    public void loginSuccessful(UserLogged who)
    {
        if(who != null)
        {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, Properties.getInstance().getMixpanelKey());
            // The numeric user id, as a string, is the Mixpanel people identity and alias.
            mixpanel.getPeople().identify(String.valueOf(who.getId()));
            mixpanel.alias(String.valueOf(who.getId()), null);
            try
            {
                // Setting people properties is in its own try, so a JSON error is printed and does
                // not stop the login.
                JSONObject props = new JSONObject();
                props.put("$email", who.getEmail());
                props.put("$name", who.getName());
                props.put("$distinct_id", who.getId());
                mixpanel.getPeople().set(props);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The user is set before loginCompleteNowNextStep, which reads the current container
            // id from App.data.getUser().
            App.getInstance().setUser(who);
            App.getInstance().saveDataAsync();
            // Persisting the token lets getMe skip this screen on a later launch.
            saveAccessToken(who.getAccessToken());
            mCommunityId = who.getCurrentContainerId();

            loginCompleteNowNextStep();
        }
        else
            ErrorHandler.onError(WhiteLabelSSOLoginPassActivity.this, false, null);
    }

    /**
     * Stores the token under ACCESS_TOKEN, the same key getMe checks. commit writes synchronously,
     * so the key exists once this returns.
     */
    public void saveAccessToken(String accessToken)
    {
        SharedPreferences.Editor editor = App.getInstance().getSharedPrefs().edit();
        editor.putString("ACCESS_TOKEN", accessToken);
        editor.commit();
    }

    /**
     * Starts two independent requests. Refreshing matches never affects navigation, and the
     * joined-container request moves on to goToStartSwipingActivity whatever its outcome.
     */
    private void loginCompleteNowNextStep()
    {
        RetrofitApi.getInstance().getApiInterface().getMatches2(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseThingCardModel>()
        {
            @Override
            public void onResponse(Call<BaseThingCardModel> call, retrofit2.Response<BaseThingCardModel> response)
            {
                if (!response.isSuccessful())
                {
                    NLog.e(TAG, response.message());
                    return;
                }

                // Clearing before addAll makes the stored matches exactly the server's list.
                App.data.getUserMatches().clear();
                App.data.getUserMatches().addAll(response.body().data);
                App.getInstance().saveDataAsync();
            }

            @Override
            public void onFailure(Call<BaseThingCardModel> call, Throwable t)
            {
                t.printStackTrace();
            }
        });

        //===== GET JOINED CONTAINER ================================================
        RetrofitApi.getInstance().getApiInterface().getContainerJoined(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, retrofit2.Response<BaseModel<Container>> response)
            {
                // A non-successful reply is only logged; its body is never used.
                if (!response.isSuccessful())
                {
                    NLog.e(TAG, response.message());
                }
                goToStartSwipingActivity();
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t)
            {
                t.printStackTrace();
                // Navigation also continues after a network failure, so this step cannot strand
                // the user.
                goToStartSwipingActivity();
            }
        });
        //=========================================================================
    }





    /**
     * Fetches tutorial cards on a new thread and handles the result on the main thread. A null or
     * empty list, or an error, goes straight to the main screen; any cards go through
     * startWithTutorial.
     */
    private void goToStartSwipingActivity()
    {
        NLog.i(TAG, "goToStartSwipingActivity");

        RetrofitApi.getInstance().getApiInterface()
                .getTutorialCards()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<BaseArrayModel<TutorialCards>>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        goToMainFragmentActivity();
                    }

                    @Override
                    public void onNext(BaseArrayModel<TutorialCards> response)
                    {
                        // For example, a response with zero cards counts the same as a missing
                        // body.
                        if (response == null || response.data == null || response.data.size() == 0)
                        {
                            NLog.i(TAG, "SocialMEdia 1");
                            goToMainFragmentActivity();
                        }
                        else
                        {
                            startWithTutorial();
                        }
                    }
                });
    }


    /**
     * Forwards this activity's extras and data URI to the main screen, and finish removes the
     * login screen from the back stack.
     */
    public void goToMainFragmentActivity()
    {
        startActivity(new Intent(getBaseContext(), MainFragmentActivity.class).putExtras(getIntent()).setData(getIntent().getData()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }


    /**
     * Any edit to email or password hides a shown error and re-checks whether login is allowed.
     */
    private TextWatcher emailAndPassValidatingListener = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            errorText.setVisibility(View.GONE);
            updateLoginButton();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * Enables the login button and colours it primary only when both checks pass; otherwise it
     * greys out and disables it.
     */
    private void updateLoginButton()
    {
        // Email starts as valid, so it is only checked when SSO metadata requires a valid email.
        boolean emailOK = true;
        boolean passwordOK;

        if(Properties.getInstance().SSO_METADATA != null && Properties.getInstance().SSO_METADATA.getValidEmailRequired())
            emailOK = !TextUtils.isEmpty(email.getText().toString()) && Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches();

        // The password only needs to be non-empty.
        passwordOK = !TextUtils.isEmpty(password.getText().toString());

        if (emailOK && passwordOK)
        {
            loginButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            loginButton.setEnabled(true);
        } else
        {
            loginButton.setTextColor(getResources().getColor(R.color.text_grey));
            loginButton.setEnabled(false);
        }
    }

    /**
     * Looks up the joined container for mCommunityId and, on any HTTP reply, issues a join for it.
     * A failed lookup, or a join that fails or is not successful, falls back to joinContainer.
     */
    public void startWithTutorial()
    {
        NLog.i(TAG, "startWithTutorial");

        RetrofitApi.getInstance().getApiInterface().getContainerJoined(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, retrofit2.Response<BaseModel<Container>> response)
            {
                //  join again
                RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunityId).enqueue(new Callback<BaseModel<Container>>()
                {
                    @Override
                    public void onResponse(Call<BaseModel<Container>> call, retrofit2.Response<BaseModel<Container>> response)
                    {
                        // A non-2xx join reply retries once through joinContainer, which navigates
                        // regardless of its own result.
                        if (!response.isSuccessful())
                        {
                            joinContainer();
                            NLog.e(TAG, response.message());
                            return;
                        }

                        // The main screen is started before the joined container is recorded
                        // below.
                        startActivity(new Intent(getBaseContext(), MainFragmentActivity.class).putExtras(getIntent()).setData(getIntent().getData()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();

                        if (!response.isSuccessful())
                        {
                            NLog.e(TAG, response.message());
                        } else {
                            // A successful join with a body adds the container to the joined list
                            // and makes it the only swipe-enabled community.
                            if(response.body().data != null)
                            {
                                App.data.getUserJoinedContainers().add(response.body().data);

                                App.data.getUserCommunities().disableAllSwipables();
                                App.data.getUserCommunities().enableSwipeById(response.body().data.getId(), true);
                                App.data.setContainer(response.body().data);

                                // Both flags mark the swipe screen's community filter and card
                                // stack as changed.
                                SwipeFragment.getInstance().communityFilterChanged = true;
                                SwipeFragment.getInstance().cardStackChanged = true;
                            }
                        }
                    }

                    // A network failure on the join also falls back to the single retry.
                    @Override
                    public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                        joinContainer();
                    }
                });
            }

            // A failed lookup skips straight to the join retry.
            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                joinContainer();
            }
        });
    }

    /**
     * Issues one join request for mCommunityId and opens the main screen whether it succeeds,
     * fails or errors.
     */
    private void joinContainer()
    {
        RetrofitApi.getInstance().getApiInterface().putContainerJoin(mCommunityId).enqueue(new Callback<BaseModel<Container>>()
        {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, retrofit2.Response<BaseModel<Container>> response)
            {
                startActivity(new Intent(getBaseContext(), MainFragmentActivity.class).putExtras(getIntent()).setData(getIntent().getData()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t)
            {
                startActivity(new Intent(getBaseContext(), MainFragmentActivity.class).putExtras(getIntent()).setData(getIntent().getData()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
    }


    /**
     * Loading currently consists only of the token check and user fetch in getMe.
     */
    private void loadData()
    {
        getMe();
    }

    /**
     * Returns 200 once the user request is started and 401 when no token is known; the caller
     * ignores the result.
     */
    private int getMe()
    {
        // if we have an access token
        if ((App.getInstance().hasUser() && App.getInstance().getLoggedInUser().getAccessToken() != null) || App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN"))
        {
            // Progress is shown only when a request is actually sent.
            showProgress();

            RetrofitApi.getInstance().getApiInterface().getMe()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Observer<BaseModel<UserLogged>>()
                    {
                        @Override
                        public void onCompleted()
                        {

                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            hideProgress();
                            showAndLogError(e);
                        }

                        @Override
                        public void onNext(BaseModel<UserLogged> response)
                        {
                            // The fetched user replaces the stored one before the token check
                            // below runs again.
                            App.getInstance().setUser(response.data);

                            hideProgress();

                            // The same token test as above; when it holds, the login screen is
                            // skipped.
                            if(App.getInstance().hasUser() && App.getInstance().getLoggedInUser().getAccessToken() != null || App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN"))
                            {
                                goToMainFragmentActivity();
                            }
                        }
                    });

            return 200;
        }

        return 401;
    }





    //===== BADGE RETRIEVAL =================================================================================================
    public void badgeRecoveryClick(View v) { goToBadgeRetrievalActivity(); }

    /**
     * Opens badge retrieval without finishing, so back returns to this login screen.
     */
    public void goToBadgeRetrievalActivity(){
        startActivity(new Intent(getBaseContext(), BadgeRetrievalActivity.class));
    }
}
