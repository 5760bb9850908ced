/*
 * Hosts the signed-in app's single fragment container and routes navigation into it: the screens
 * opened through its helpers are added to or replaced in one holder layout and recorded on the
 * fragment back stack under a transaction name, so back handling and pop-to-name calls can unwind
 * them. A static instance set in onCreate lets the static helpers open profile, chat, list,
 * schedule and web screens from anywhere. Each resume sends a session with no logged-in user to a
 * login activity chosen from the white-label and SSO properties, handles chat deeplinks carried in
 * the intent extras, and retries offline badge scans and queued answers once connectivity is
 * reported. The activity also manages the push subscription, the logout data reset, LinkedIn
 * re-login, event-bus reactions and a keyboard resize helper for the translucent status bar.
 */
package com.zenredor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.NRwhitelabel.NRWhiteLabelMainActivity;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.util.Constants;
import com.zenredor.activities.GripLoginPassActivity;
import com.zenredor.activities.OnboardingFlowActivity;
import com.zenredor.eventbus.BackPressedEvent;
import com.zenredor.eventbus.FinishAllEvent;
import com.zenredor.eventbus.ForbiddenEvent;
import com.zenredor.eventbus.ObsoleteTokenEvent;
import com.zenredor.eventbus.SessionLimitReachedEvent;
import com.zenredor.eventbus.action.ActionRefreshHomeFeedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.fragments.GdprConsentFragment;
import com.zenredor.fragments.PersonalMessageFragment;
import com.zenredor.fragments.ScheduleFragment;
import com.zenredor.lists.ListExpandedFragment;
import com.zenredor.login.LinkedInDialogFragment;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.chat.ChatFragment;
import com.zenredor.menu.chat.list.ChatListFragment;
import com.zenredor.menu.profile.detailed.DetailedProfileFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.networking.EventProgramEndpoint;
import com.zenredor.networking.HomeFeedEndpoint;
import com.zenredor.networking.HostedBuyerEndpoint;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.Properties;
import com.zenredor.util.TutorialManager;
import com.zenredor.util.communities.JoinedCommunityReferralFragment;
import com.zenredor.util.communities.TileButtonWebviewFragment;
import com.zenredor.util.model.Community;
import com.zenredor.util.model.Data;
import com.zenredor.util.model.Translation;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.Scan;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostAnswer;
import com.zenredor.util.retrofit.postmodels.PostLinkedIn;
import com.zenredor.util.retrofit.postmodels.PostScanId;
import com.zenredor.util.widgets.QuitToaster;
import com.zenredor.whitelabel.WhiteLabelMainActivity;
import com.zenredor.whitelabel.WhiteLabelSSOLoginPassActivity;
import com.zenredor.whitelabel.WhiteLabelSSOSAMLActivity;
import com.onesignal.OneSignal;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.versionsandcrashes.NVersionAndCrash;
import dk.taltaren.utils.NLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Uses isResumedOnly, isStopped, hideKeyboard and showAndLogError, which come from
 * BaseActivityNew.
 */
public class MainFragmentActivity extends BaseActivityNew {
    private static final String TAG = MainFragmentActivity.class.getSimpleName();

    /**
     * Created with the activity and attached as the root screen by applyFirstFragment;
     * getMenuFragment returns this same object. When the activity is recreated with a non-empty
     * back stack, applyFirstFragment is skipped, so this new instance is not the one in the
     * holder.
     */
    private MenuFragment menuFragment = new MenuFragment();
    /**
     * Kept so the login callbacks can dismiss the dialog or retry the login on it; each
     * showLoginDialog call replaces it.
     */
    private LinkedInDialogFragment mLinkedInDialogFragment;
    /**
     * Most recently created activity, set in onCreate and not cleared anywhere in this class; the
     * static screen helpers go through it, and only some of them check it for null first.
     */
    private static MainFragmentActivity instance;


    /**
     * Id of the holder FrameLayout, assigned in onCreate before the first transaction; every add,
     * replace and find in this class targets it, and until onCreate runs it is still zero.
     */
    private int fragmentResource;
    /**
     * A new receiver is built on every onResume and unregistered in onPause, whose try/catch
     * covers the case where it was never registered.
     */
    private BroadcastReceiver connectionBR;
    /**
     * Scan ids whose upload is in flight. Adding an id before its request and removing it on
     * completion or error stops overlapping checkScanIds calls, such as the one in onResume plus
     * one from a connectivity broadcast, from posting the same id twice. It is only touched on the
     * main thread, because the results are observed there.
     */
    private final Set<String> pendingScanIds = new HashSet<>();
    /**
     * Registered in onStart for "OPEN_REFERRAL_DIALOG"; if the menu is already on top it is set up
     * again in place, otherwise a fresh MenuFragment replaces the holder content and is pushed on
     * the back stack.
     */
    private BroadcastReceiver openCommunityReferralDialog = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getFragmentOnTop() instanceof MenuFragment)
                ((MenuFragment) getFragmentOnTop()).setFragment();
            else
                replaceFragment(new MenuFragment(), null, MenuFragment.class.getName());
        }
    };

    /**
     * Registered for "CHECK_DEEPLINKING" so another screen can ask the activity to read and
     * consume the deeplink extras of its current intent.
     */
    private BroadcastReceiver mUpdateChatIconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            checkForDeeplinking();
        }
    };

    /**
     * Returns null until the first onCreate has run.
     */
    public static MainFragmentActivity getInstance() {
        return instance;
    }

    /**
     * Unlike addFragment, replace removes whatever is in the holder, and addToBackStack makes a
     * back pop restore it with the two reverse animations. Any exception, for example a commit
     * after the state was saved, is logged and not rethrown, so the screen simply does not change.
     */
    public void replaceFragment(Fragment fragment, Bundle bundle, String transactionName) {
        try {
            if (bundle != null)
                fragment.setArguments(bundle);

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();

            // The four animations are enter, exit, pop enter and pop exit, in that order.
            t.setCustomAnimations(R.anim.transition_drag_right, R.anim.transition_push_left, R.anim.transition_drag_left, R.anim.transition_push_right);
            t.replace(fragmentResource, fragment);
            t.addToBackStack(transactionName);
            t.commit();
        } catch (Exception e) {
            NLog.e(TAG + " addFragment", e);
        }
    }

    /**
     * Adds the fragment on top of the fragment holder
     *
     * @param resIn  direction the fragment enters from ("Right" or "Bottom")
     * @param resOut direction the fragment leaves to ("Right" or "Bottom")
     */
    public void addFragment(Fragment fragment, Bundle bundle, String transactionName, String resIn, String resOut) {
        // The new fragment is stacked over the existing ones, which stay attached underneath.
        // resIn and resOut must be non-null: a null makes equals throw, the catch logs it and
        // nothing is added. Pairs other than Right/Right, Bottom/Bottom and Right/Bottom get the
        // platform's default transition.
        try {

            if (bundle != null) {
                fragment.setArguments(bundle);
            }

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();

            if (resIn.equals("Right") && resOut.equals("Right")) {
                // Right/Right: slides in from the right and also slides back out to the right when
                // popped.
                t.setCustomAnimations(R.anim.transition_drag_right, R.anim.transition_push_right, R.anim.transition_drag_right, R.anim.transition_push_right);
            } else if (resIn.equals("Bottom") && resOut.equals("Bottom")) {
                // Bottom/Bottom: slides up on entry and pushes down on exit and pop.
                t.setCustomAnimations(R.anim.transition_drag_up, R.anim.transition_push_down, R.anim.transition_drag_up, R.anim.transition_push_down);
            } else if (resIn.equals("Right") && resOut.equals("Bottom")) {
                // Right/Bottom: enters from the right but leaves downward when popped.
                t.setCustomAnimations(R.anim.transition_drag_right, R.anim.transition_push_right, R.anim.transition_drag_up, R.anim.transition_push_down);
            }

            t.add(fragmentResource, fragment);
            t.addToBackStack(transactionName);
            t.commit();

        } catch (Exception e) {
            NLog.e(TAG + " addFragment", e);
        }
    }

    /**
     * findFragmentById returns the most recently added fragment in the holder, which is the one on
     * top; it returns null when the holder is empty.
     */
    public Fragment getFragmentOnTop() {
        return getSupportFragmentManager().findFragmentById(fragmentResource);
    }

    /**
     * The root menu is pushed under the MenuFragment class name so popToSwipeView can pop back
     * down to it without removing it. Being the first back-stack entry is also why onBackPressed
     * shows the quit toast instead of popping at a count of one.
     */
    private void applyFirstFragment() {
        NLog.i(TAG, "applyFirstFragment()");
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.add(fragmentResource, menuFragment);
        t.addToBackStack(MenuFragment.class.getName());
        t.commit();
    }

    /**
     * Acts only while resumed. A flag of 0 keeps the named menu entry, so everything above the
     * root menu is popped and the menu is then switched to page 0 through the static setter.
     */
    public void popToSwipeView() {
        if (isResumedOnly()) {
            popBackStackToTransactionName(MenuFragment.class.getName(), false);
            if (menuFragment != null)
                MenuFragment.setCurrentPage(0);
        }
    }

    public MenuFragment getMenuFragment() {
        return menuFragment;
    }

    public void openCommunity() {
        NLog.i(TAG, "openCommunity() " + App.getInstance().firstCommunityToOpen);

        // A negative id means there is no community waiting to be opened.
        if(App.getInstance().firstCommunityToOpen < 0) {
            return;
        }

        RetrofitApi.getInstance().getApiInterface().getContainerJoined(App.getInstance().firstCommunityToOpen).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                // Shown once: the menu asks again each time it is set up.
                if (response.isSuccessful()) {
                    // Reset before showing, so later calls return early; an unsuccessful response
                    // or a failure keeps the id, letting a later call try again.
                    App.getInstance().firstCommunityToOpen = -1;
                    new JoinedCommunityReferralFragment(MainFragmentActivity.this, response.body().data).show();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
            }
        });
    }

    /**
     * The full onboarding flow (OnboardingFlowActivity's steps, ending with the data consent) for a
     * signed-in user whom GET me tells has not answered the consent yet.
     */
    private void startOnboardingIfConsentMissing() {
        // Makes no request when no user is logged in; onResume routes that case to a login
        // activity instead.
        if (App.getInstance().getLoggedInUser() == null) {
            return;
        }
        RetrofitApi.getInstance().getApiInterface().getMeCall().enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                // A null consent from GET me is the only case that starts onboarding; failed
                // requests are ignored, so the check is not repeated until the next fresh
                // creation.
                if (response.isSuccessful() && response.body().data.getConsent() == null) {
                    startActivity(new Intent(MainFragmentActivity.this, OnboardingFlowActivity.class));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The top fragment is asked first: returning true from onBackClicked consumes the press.
        // If it is not consumed, a stack deeper than one entry is popped, and at exactly one
        // entry, the root menu, the QuitToaster handles the press. A top fragment that is not a
        // BaseFragmentNew is always popped. For example, with three entries and a BaseFragmentNew
        // on top returning false, one entry is popped and two remain.
        FragmentManager fm = getSupportFragmentManager();

        if (fm.getBackStackEntryCount() >= 1) {
            if (fm.findFragmentById(fragmentResource) instanceof BaseFragmentNew) {
                BaseFragmentNew bfn = (BaseFragmentNew) fm.findFragmentById(fragmentResource);

                if (bfn != null && !bfn.onBackClicked()) {
                    if (fm.getBackStackEntryCount() > 1) {
                        popBackStack();
                    } else
                        QuitToaster.getInstance().onBackClicked(getBaseContext());
                }
            } else
                popBackStack();
        } else
            QuitToaster.getInstance().onBackClicked(getBaseContext());

        // Runs after every path above, including a consumed press: the event is posted, the soft
        // input mode is set back to adjustPan and the keyboard is hidden.
        EventBus.getDefault().post(new BackPressedEvent());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideKeyboard();
    }


    public int getFragmentResource() {
        return fragmentResource;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is set before setContentView so the layout is inflated under
        // it.
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // Translucent status bar

        setContentView(R.layout.activity_main_fragment);
        // Set before any helper or receiver can call getInstance.
        instance = this;
        // Must be set before applyFirstFragment, because transactions on resource id zero would
        // not find the holder.
        fragmentResource = R.id.activity_fragment_main_fragment_holder_fl;

        // A count of zero means a fresh start; after a recreation the FragmentManager restores its
        // stack, so the root menu is not added a second time and the consent check is not
        // repeated.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            applyFirstFragment();
            startOnboardingIfConsentMissing();
        }

        // Only subscribes when a user is logged in.
        subscribeToPushService();

        // Resize the content for the keyboard when the status bar is translucent
        if(NScreenParameters.isStatusbarTransulent(this))
            new AndroidBug5497Workaround(this).assistActivity(this);

        // Configure the version check dialog
        NVersionAndCrash.getInstance().getOptions().setCustomTheme(R.layout.dialog_nversion_control);
        NVersionAndCrash.getInstance().getOptions().setFonts(App.latoBold, App.latoRegular, App.latoRegular);
        // Reads every dialog string from the cached translation, so App.data and its translation
        // must already be loaded when this activity is created.
        NVersionAndCrash.getInstance().getOptions().setStrings(App.data.getTranslation().utilUpdateHeader, App.data.getTranslation().utilUpdate, App.data.getTranslation().utilUpdateForce, App.data.getTranslation().utilUpdateGooglePlayText, App.data.getTranslation().utilNo, App.data.getTranslation().utilNewInVersion);

        IntentFilter filter = new IntentFilter();
        filter.addAction("CHECK_DEEPLINKING");
        // onResume unregisters and registers this receiver again, which keeps it to a single
        // registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateChatIconReceiver, filter);

        // Runs after the root menu has been added so the profile fragment is stacked on top of it.
        handleRedirectionDeeplink();
        askForALocationPermissionsIfNeeded();
    }

    private void handleRedirectionDeeplink() {
        //Handle redirection to user profile screen
        Bundle args = getIntent().getExtras();

        // Extras are expected to hold "branch_data" as a JSON object of strings; its "userid"
        // value opens that profile, for example {"userid":"42"} leads to showProfileDialog(42).
        // Missing extras, malformed JSON and non-numeric ids all throw and end up in the catch, so
        // no profile is shown.
        try {
            String branchData = args.getString("branch_data");

            if (branchData != null) {
                Map<String, String> dataDictionary = new Gson().fromJson(branchData, new TypeToken<Map<String, String>>(){}.getType());
                String userId = dataDictionary.get("userid");

                if (!TextUtils.isEmpty(userId))
                    showProfileDialog(Long.parseLong(userId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("OPEN_REFERRAL_DIALOG");
        // Unregistering first makes repeated onStart calls leave one registration;
        // LocalBroadcastManager ignores the removal of a receiver it does not hold.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openCommunityReferralDialog);
        LocalBroadcastManager.getInstance(this).registerReceiver(openCommunityReferralDialog, filter);

        // Counts every start of the activity; commit writes the new value synchronously.
        int uses = App.getInstance().getSharedPrefs().getInt("NUMBER_OF_USES", 0);
        SharedPreferences.Editor editor = App.getInstance().getSharedPrefs().edit();
        editor.putInt("NUMBER_OF_USES", uses + 1);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Runs on every resume and consumes the deeplink extras, so each deeplink opens its chat
        // only once.
        checkForDeeplinking();

        // Routing when no user is logged in: a white-label app with SSO goes to the SAML activity
        // when the protocol is "saml" and to the SSO login/password activity otherwise; a
        // white-label app without SSO goes to WhiteLabelMainActivity, or to
        // NRWhiteLabelMainActivity when social login comes first; any other app goes to
        // GripLoginPassActivity. The intent extras are forwarded each time, so deeplink data
        // reaches the login screen.
        if (App.getInstance().getLoggedInUser() == null) {
            boolean isWhiteLabel = Properties.getInstance().IS_APP_WHITE_LABEL;
            boolean socialLoginFirst = Properties.getInstance().getSocialLoginFirst();
            boolean isSsoEnabled = Properties.getInstance().getIsSSOEnabled();
            String ssoProtocol = Properties.getInstance().getSsoProtocol();

            if(isWhiteLabel) {

                if(isSsoEnabled) {
                    //Check what type of sso protocol we are supporting
                    if(ssoProtocol != null && ssoProtocol.equals("saml")) {
                        startActivity(new Intent(this, WhiteLabelSSOSAMLActivity.class).putExtras(getIntent()));
                    }
                    else {
                        startActivity(new Intent(this, WhiteLabelSSOLoginPassActivity.class).putExtras(getIntent()));
                    }
                    // finish() does not return, so the rest of onResume, including the version
                    // check, tracking and network calls, still runs for this resume.
                    finish();
                } else {

                    if(!socialLoginFirst) {
                        startActivity(new Intent(this, WhiteLabelMainActivity.class).putExtras(getIntent()));
                        finish();
                    } else {
                        startActivity(new Intent(this, NRWhiteLabelMainActivity.class).putExtras(getIntent()));
                        finish();
                    }

                }

            } else {
                startActivity(new Intent(this, GripLoginPassActivity.class).putExtras(getIntent()));
                finish();
            }
        }

        // Runs on every resume, using the key taken from Properties.
        NVersionAndCrash.getInstance().checkForEverything(MainFragmentActivity.this, Properties.getInstance().getHockeyKey());

        String mixpanelToken = Properties.getInstance().getMixpanelKey();
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getApplicationContext(), mixpanelToken);
        // Tracked on every resume, not only on a cold start.
        mixpanel.track("App open");

        // Unregister and register again so repeated resumes keep a single registration of this
        // receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateChatIconReceiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction("CHECK_DEEPLINKING");
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateChatIconReceiver, filter);

        // Broadcast receiver for internet connection
        connectionBR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (networkInfo.getState() == NetworkInfo.State.CONNECTED || (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())) {
                    checkScanIds();
                    uploadAnswers();
                }
            }
        };
        registerReceiver(connectionBR, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Also called directly, because the connectivity broadcast is not guaranteed to arrive on
        // this resume.
        checkScanIds();

        // The home feed, hosted buyer status and event program are fetched again on every resume.
        HomeFeedEndpoint.getHomeFeed();
        HostedBuyerEndpoint.checkHostedBuyerStatus();
        EventProgramEndpoint.getInstance().loadEventProgram();
    }

    public void uploadAnswers() {
        // Sends one request per queued answer. An answer leaves the queue only after a successful
        // response; error responses and failures leave it there, so it is sent again on the next
        // connectivity event.
        for (PostAnswer answer : App.data.getAnswerQueued()) {

            RetrofitApi.getInstance().getApiInterface().postAnswer(answer.getContainerId(), answer.getAnswerString(), answer.getUserId()).enqueue(new Callback<BaseModel<Answer>>() {
                @Override
                public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                    if (!response.isSuccessful()) {
                        NLog.e(TAG, response.message());
                        return;
                    }
                    if (App.data.getAnswerQueued().contains(answer))
                        App.data.getAnswerQueued().remove(answer);

                    NLog.i(TAG, "Uploaded answered queued");
                }

                @Override
                public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                }
            });
        }
    }

    public void checkScanIds() {
        //Resend the badge ids scanned while offline once there is an internet connection
        if (!RetrofitApi.getInstance().checkIfInternet(MainFragmentActivity.this)) {
            return;
        }

        for (final String scanId : App.data.getScannedOfflineBadgeIds()) {
            // add returns false when the id already has a request in flight, so that id is skipped
            // on this pass.
            if (!pendingScanIds.add(scanId))
                continue;

            RetrofitApi.getInstance().getApiInterface().postScanIds("" + App.getCurrentContainerId(), "" + App.getCurrentUserId(), new PostScanId(scanId))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseArrayModel<Scan>>() {
                        @Override
                        public void onCompleted() {
                            // Frees the id for later passes; by then onNext has moved it out of
                            // the offline list if the server returned any scans.
                            pendingScanIds.remove(scanId);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On any error the id stays queued for the next retry.
                            pendingScanIds.remove(scanId);
                        }

                        @Override
                        public void onNext(BaseArrayModel<Scan> mBaseScanModel) {
                            // Each returned scan is stored as successful under the posted scan id,
                            // and the badge id is removed inside the loop. An empty data list
                            // therefore leaves the id in the offline list; with two items, two
                            // scans are stored and the removal runs twice.
                            for (int i = 0; i < mBaseScanModel.data.size(); i++) {
                                Scan scan = new Scan();
                                scan.setScanId(scanId);
                                scan.setName(mBaseScanModel.data.get(i).getName());
                                scan.setThingId(mBaseScanModel.data.get(i).getThingId());
                                App.data.addSuccessfulScan(scan);
                                App.data.removeScannedBadgeId(scanId);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        // Saves before the receiver is dropped and before super.onPause.
        App.getInstance().saveDataAsync();

        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught and logged here.
            unregisterReceiver(connectionBR);
        } catch (Exception e) {
            Log.e("Receivers", e.getMessage(), e);
        }

        super.onPause();
    }

    public void subscribeToPushService() {
        if (App.getInstance().getLoggedInUser() == null)
            return;

        // The logged-in user's id is sent under the tag "thingID" so the push service can target
        // this device for that user.
        OneSignal.setSubscription(true);
        OneSignal.sendTag("thingID", "" + App.getInstance().getLoggedInUser().getId());
    }

    public void unsubscribeFromPushService() {
        // Called from onLogout so the device stops getting pushes for the old user.
        OneSignal.setSubscription(false);
    }

    /**
     * Show chat dialog
     */
    public void showChatDialog(long id, boolean changeTab) {
        // With changeTab the menu is switched to page 1 through the static setter before the chat
        // is stacked on top.
        if (menuFragment != null && changeTab)
            MenuFragment.setCurrentPage(1);

        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("CHAT_ID", id);
        // The same id is passed as both the chat id and the user id.
        bundle.putLong("USER_ID", id);
        addFragment(chatFragment, bundle, ChatFragment.class.getName(), "Right", "Right");

        // -1 clears any pending conversation deeplink, so it is not opened again.
        App.data.setUserIDConversationDeeplink(-1L);
    }

    /**
     * Open chat screen for interested in you toggle
     *
     * @param userId id of interested in user
     */
    public void showInterestedInYouChatDialog(long userId) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("CHAT_ID", userId);
        bundle.putLong("USER_ID", userId);
        // The only difference from showChatDialog by id is the swipe-button flag; the menu page is
        // not changed.
        bundle.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", true);
        addFragment(chatFragment, bundle, ChatFragment.class.getName(), "Right", "Right");

        App.data.setUserIDConversationDeeplink(-1L);
    }


    public void showChatDialog(final ChatItem mChatItem, boolean changeTab) {
        NLog.i(TAG, "showChatDialog");

        if (menuFragment != null && changeTab)
            MenuFragment.setCurrentPage(1);

        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        // The whole chat item is passed as a Serializable; unlike the id version, the pending
        // conversation deeplink is not cleared.
        bundle.putSerializable("BUNDLE_CHATITEM", mChatItem);
        addFragment(chatFragment, bundle, ChatFragment.class.getName(), "Right", "Right");
    }

    /**
     * Shows the profile dialog for the given userId
     *
     * @param userId the userId to show
     */
    public static void showProfileDialog(long userId) {
        // Defaults: no user or community object, swipe buttons shown, not an artificial match and
        // not opened from the swipe screen.
        showProfileDialog(userId, null, null, true, null, null, false, false);
    }


    public static void showProfileDialog(User user) {
        // Calls getInstance without a null check, so the activity must already exist.
        ThingPopupFragment popup = new ThingPopupFragment();
        Bundle args = new Bundle();
        args.putLong("USER_ID", user.getId().intValue());
        args.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", false);
        args.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
        getInstance().addFragment(popup, args, ThingPopupFragment.class.getName(), "Bottom", "Bottom");
    }

    /**
     * Show profile dialog for swipe list
     *
     * @param user              user object
     * @param community         extra params
     * @param showSwipeButtons  show swipe buttons
     * @param mDetailedListener listener for swipe
     */
    public static void showProfileDialog(com.zenredor.util.model.User user, Community community, boolean showSwipeButtons, DetailedProfileFragment.DetailedProfileInterface mDetailedListener) {
        // Takes the id from the model user and uses the defaults for the answer listener and the
        // two flags.
        showProfileDialog(user.getId(), user, community, showSwipeButtons, mDetailedListener, null, false, false);
    }

    /**
     * Show profile dialog from swipeview
     *
     * @param user              user object
     * @param community         extra params
     * @param showSwipeButtons  show swipe buttons
     * @param mDetailedListener listener for swipe
     * @param mAnswerListener   listener for info answer tab
     * @param artificialMatch   was this an artificial match
     */
    public static void showProfileDialog(com.zenredor.util.model.User user, Community community, boolean showSwipeButtons, DetailedProfileFragment.DetailedProfileInterface mDetailedListener, DetailedProfileFragment.DetailedProfileAnswerListener mAnswerListener, boolean artificialMatch) {
        // Same as the previous overload, but passes the answer listener and the artificial-match
        // flag through.
        showProfileDialog(user.getId(), user, community, showSwipeButtons, mDetailedListener, mAnswerListener, artificialMatch, false);
    }

    /**
     * Show personal profile dialog big version
     *
     * @param userId                            id of a profile we would like to show
     * @param user                              extra info
     * @param community                         extra info
     * @param showSwipeButtons                  show swipe buttons
     * @param mDetailedProfileListener          listener
     * @param mDetailedProfileAnswerListener    listener
     * @param artificialMatch                   was this an artificial match
     * @param fromSwipeScreen                   if the profile is opened from the swipe screen
     */
    public static void showProfileDialog(long userId, com.zenredor.util.model.User user, Community community, boolean showSwipeButtons, DetailedProfileFragment.DetailedProfileInterface mDetailedProfileListener, DetailedProfileFragment.DetailedProfileAnswerListener mDetailedProfileAnswerListener, boolean artificialMatch, boolean fromSwipeScreen) {
        // Nothing is shown when the activity does not exist yet.
        if (getInstance() == null)
            return;

        ThingPopupFragment bottomFragment = new ThingPopupFragment();
        Bundle args = new Bundle();
        args.putLong("USER_ID", userId);
        args.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", showSwipeButtons);
        // User, community and the artificial-match flag are only put in the bundle when present,
        // so the fragment has to treat missing keys as their defaults.
        if (user != null)
            args.putSerializable("BUNDLE_USER", user);
        if (community != null)
            args.putSerializable("BUNDLE_COMMUNITY", community);
        if (artificialMatch)
            args.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);
        args.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
        args.putBoolean("FROM_SWIPE_SCREEN", fromSwipeScreen);

        // Opens as a bottom sheet style screen that slides up and is stacked over the current one.
        getInstance().addFragment(bottomFragment, args, ThingPopupFragment.class.getName(), "Bottom", "Bottom");
    }

    /**
     * Shows simple version of the profile details screen from the right side.
     *
     * @param userId - the user to show
     */
    public static void showSimpleProfileDialogFromRight(long userId) {
        // Returns silently when the activity does not exist yet.
        if (getInstance() == null)
            return;

        ThingPopupFragment thingPopupFragment = new ThingPopupFragment();
        Bundle args = new Bundle();
        args.putLong("USER_ID", userId);
        args.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", false);
        args.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
        // Always marked as an artificial match, with no swipe buttons, and it slides in from the
        // right instead of from the bottom.
        args.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);
        args.putBoolean("FROM_SWIPE_SCREEN", false);

        getInstance().addFragment(thingPopupFragment, args, ThingPopupFragment.class.getName(), "Right", "Right");
    }


    public void hideChatDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        try {
            // Removes whatever is on top; if that is not a ChatFragment the cast throws, the catch
            // prints it and nothing is removed.
            Fragment prev = getSupportFragmentManager().findFragmentById(fragmentResource);
            ft.remove((ChatFragment) prev);
            // commitAllowingStateLoss lets this run after the state has been saved. The removal is
            // not added to the back stack, so the entry that added the chat stays on it.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showGdprConsentScreen() {
        GdprConsentFragment fragment = new GdprConsentFragment();
        Bundle args = new Bundle();
        // The bundle is empty but non-null, so setArguments is still called on the fragment.
        getInstance().addFragment(fragment, args, GdprConsentFragment.class.getName(), "Bottom", "Bottom");
    }

    public static void showSwipeScreen(String title) {
        SwipeFragment fragment = new SwipeFragment();
        Bundle args = new Bundle();
        // The swipe, schedule and chat list helpers all ask the fragment to show a top toolbar
        // with the given title.
        args.putBoolean("ARGS_SHOULD_SHOW_TOP_TOOLBAR", true);
        args.putString("ARGS_TOP_TOOLBAR_TEXT", title);
        getInstance().addFragment(fragment, args, SwipeFragment.class.getName(), "Right", "Right");
    }

    public static void showEventProgramScreen(String title) {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putBoolean("ARGS_SHOULD_SHOW_TOP_TOOLBAR", true);
        args.putString("ARGS_TOP_TOOLBAR_TEXT", title);
        args.putBoolean("ARGS_HIDE_TABS", true);
        // Opens on tab 1 with the tab bar hidden.
        args.putInt("ARGS_DEFAULT_TAB_TO_OPEN", 1);
        getInstance().addFragment(fragment, args, ScheduleFragment.class.getName(), "Right", "Right");
    }

    public static void showChatListScreen(String title) {
        ChatListFragment fragment = new ChatListFragment();
        Bundle args = new Bundle();
        args.putBoolean("ARGS_SHOULD_SHOW_TOP_TOOLBAR", true);
        args.putString("ARGS_TOP_TOOLBAR_TEXT", title);
        getInstance().addFragment(fragment, args, ChatListFragment.class.getName(), "Right", "Right");
    }

    public static void showThingListScreen(String title, String url) {
        Bundle args = new Bundle();
        args.putString("layout", "attendee_list");
        args.putString("url", url);
        args.putString("name", title);
        // Needs a logged-in user, since the community id is read from it.
        args.putInt("community_id", App.getInstance().getLoggedInUser().getLastCommunitySwipedId());
        args.putBoolean("ARGS_SHOULD_SHOW_TOP_TOOLBAR", false);

        ListExpandedFragment listExpandedFragment = new ListExpandedFragment();
        // Pushed under this activity's TAG as its transaction name, not the fragment's class name.
        getInstance().addFragment(listExpandedFragment, args, TAG, "Right", "Right");
    }

    public static void openWebPage(String url, String title, String tag) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);

        TileButtonWebviewFragment fragment = new TileButtonWebviewFragment();
        // The caller's tag becomes the transaction name, so callers can later pop back to it by
        // name.
        MainFragmentActivity.getInstance().addFragment(fragment, args, tag, "Right", "Right");
    }


    public static void openPersonalMessageScreen(String message) {
        Bundle args = new Bundle();
        args.putString("ARGS_MESSAGE", message);

        PersonalMessageFragment fragment = new PersonalMessageFragment();
        // Pushed under the literal name "PersonalMessageFragment".
        MainFragmentActivity.getInstance().addFragment(fragment, args, "PersonalMessageFragment", "Right", "Right");
    }

    private void checkForDeeplinking() {
        Bundle args = getIntent().getExtras();
        // Without extras there is no deeplink to handle.
        if (args == null)
            return;

        // getLong returns 0 when the key is missing, and the type defaults to -1, which matches
        // neither case.
        Long id = args.getLong("BUNDLE_ID");
        int deeplinkingType = args.getInt("BUNDLE_DEEPLINK_TYPE", -1);

        // Both deeplink types open the conversation with the given id
        switch (deeplinkingType) {
            case Constants.BUNDLE_TYPE_CHAT:
                showChatDialog(id, true);
                break;
            case Constants.BUNDLE_TYPE_MATCH:
                showChatDialog(id, true);
                break;
        }

        //Remove the handled deeplink extras so they are not handled again
        args.remove("BUNDLE_ID");
        args.remove("BUNDLE_DEEPLINK_TYPE");

        // getExtras returns a copy, so the removals only take effect once written back through
        // replaceExtras and setIntent; without that, every later resume or CHECK_DEEPLINKING
        // broadcast would open the chat again.
        setIntent(getIntent().replaceExtras(args));
    }


    public void popBackStack() {
        // Skipped while stopped; otherwise the pop is queued and runs asynchronously.
        if(!isStopped)
            getSupportFragmentManager().popBackStack();
    }

    public void popBackStackImmediate() {
        // Pops synchronously, regardless of the stopped state.
        getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * With includeLast the named entry is popped too; otherwise it stays on top. For example, with
     * the stack Menu, Chat, Profile, popping to the Menu name without includeLast leaves only
     * Menu.
     */
    public void popBackStackToTransactionName(String transactionName, boolean includeLast) {
        if (includeLast)
            getSupportFragmentManager().popBackStack(transactionName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        else
            getSupportFragmentManager().popBackStack(transactionName, 0);
    }

    /**
     * Same rule as popBackStackToTransactionName, but the pops run synchronously before the call
     * returns.
     */
    public void popBackStackImmediateToTransactionName(String transactionName, boolean includeLast) {
        if (includeLast)
            getSupportFragmentManager().popBackStackImmediate(transactionName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        else
            getSupportFragmentManager().popBackStackImmediate(transactionName, 0);
    }

    public void showLoginDialog(final OnLoggedInListenter mOnLoggedInListener) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Passing a transaction that has addToBackStack to DialogFragment.show puts the dialog on
        // the back stack, so a back press closes it.
        ft.addToBackStack(null);

        // Create and show the dialog.
        mLinkedInDialogFragment = new LinkedInDialogFragment();

        mLinkedInDialogFragment.setOnLinkedInDialogListener(new LinkedInDialogFragment.OnLinkedInDialogListener() {
            @Override
            public void onLoginSucces(UserLogged mBaseUserModel) {
                if (MainFragmentActivity.this == null) {
                    return;
                }

                // A null user model counts as a failed login and shows the generic error;
                // otherwise the data is saved, the caller is notified, and the dialog is
                // dismissed.
                if (mBaseUserModel != null) {
                    App.getInstance().saveDataAsync();

                    if (mOnLoggedInListener != null)
                        mOnLoggedInListener.onLoggedIn();

                    if (mLinkedInDialogFragment != null) {
                        mLinkedInDialogFragment.dismiss();
                    }
                } else {
                    ErrorHandler.onError(MainFragmentActivity.this, false, null);
                }
            }

            @Override
            public void onLoginError() {
                if (MainFragmentActivity.this == null) {
                    return;
                }

                // On an API error the user picks between retrying the login with the stored
                // LinkedIn token and cancelling.
                ErrorHandler.onAPIConnectionError(MainFragmentActivity.this, false, new ErrorHandler.OnRetryDialogListener() {
                    @Override
                    public void onRetry() {
                        if (mLinkedInDialogFragment != null)
                            mLinkedInDialogFragment.getLogin(App.data.getLinkedInToken());
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling dismisses the dialog, leaves for the password login screen
                        // and finishes this activity.
                        mLinkedInDialogFragment.dismiss();
                        Intent mIntent = new Intent(getBaseContext(), GripLoginPassActivity.class);
                        startActivity(mIntent);
                        finish();
                    }
                });
            }
        });
        mLinkedInDialogFragment.show(ft, mLinkedInDialogFragment.getClass().getSimpleName());
    }

    public void getTokenInBackground(final OnLoggedInListenter mOnLoggedInListener) {
        // Logs in again with the stored LinkedIn token without showing a dialog.
        final String token = App.data.getLinkedInToken();
        String currentLat = "", currentLong = "";
        if(App.getInstance().getCurrentLocation() != null) {
            currentLat = "" + App.getInstance().getCurrentLocation().getLatitude();
            currentLong = "" + App.getInstance().getCurrentLocation().getLongitude();
        }
        RetrofitApi.getInstance().getApiInterface().postLoginLinkedIn(token, new PostLinkedIn("", "linked")).enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                // An error response or a network failure both send the user to the password login
                // and finish this activity.
                if (!response.isSuccessful()) {
                    Intent mIntent = new Intent(getBaseContext(), GripLoginPassActivity.class);
                    startActivity(mIntent);
                    finish();
                    NLog.e(TAG, response.message());
                    return;
                }
                // On success the listener is called directly, so it must not be null.
                mOnLoggedInListener.onLoggedIn();
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                Intent mIntent = new Intent(getBaseContext(), GripLoginPassActivity.class);
                startActivity(mIntent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result only to the fragment on top of the holder; the fragments under it do
        // not receive it.
        Fragment myFragment = getSupportFragmentManager().findFragmentById(fragmentResource);
        if(myFragment != null)
            myFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the cached data and starts the initial activity
     */
    public void onLogout() {
        String token = "";
        String userId = "";

        // The token and user id are read before the data reset below.
        if (App.data.getUser() != null)
            token = App.data.getUser().getAccessToken();

        if (App.data.getUser() != null)
            userId = "" + App.getCurrentUserId();

        // The order matters: stop pushes, then remove the stored token, reset the tutorial, and
        // only after that replace the data.
        unsubscribeFromPushService();

        clearToken();

        //Reset the tutorial at logout
        TutorialManager.reset(getApplicationContext());

        // Keep the translations across the data reset
        Translation translation = App.data.getTranslation();
        // A fresh Data object replaces the old one, so everything the old one held, including
        // queued answers and offline scan ids, is no longer reachable through App.data; only the
        // translation is carried over, so the UI keeps its texts.
        App.data = new Data();
        App.data.setTranslation(translation);

        // Persists the emptied data, so the old session is not loaded again on the next start.
        App.getInstance().saveDataAsync();

        final String mPackage = getPackageName();
        final PackageManager mPm = getPackageManager();
        final String mClass = mPm.getLaunchIntentForPackage(mPackage).getComponent().getClassName();

        final Intent mIntent = new Intent(getBaseContext(), LauncherMainActivity.class);
        // CLEAR_TOP clears the activities above LauncherMainActivity if it is already in the task;
        // the intent's extras and data are passed on.
        startActivity(mIntent.putExtras(getIntent()).setData(getIntent().getData()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        // App's own logout handling runs after this activity has called finish.
        App.getInstance().onLogout();
    }

    public void clearToken() {
        // commit removes the stored access token synchronously, before onLogout resets the data.
        SharedPreferences.Editor editor = App.getInstance().getSharedPrefs().edit();
        editor.remove("ACCESS_TOKEN");
        editor.commit();
    }

    @Override
    public void onDestroy() {
        // Flushes the queued Mixpanel events before the activity goes away.
        MixpanelAPI.getInstance(this, Properties.getInstance().getMixpanelKey()).flush();
        if (mUpdateChatIconReceiver != null) {
            // The connectivity receiver is handled in onPause; only the two local receivers are
            // unregistered here.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateChatIconReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openCommunityReferralDialog);
        super.onDestroy();
    }

    /**
     * Implemented by callers of showLoginDialog and getTokenInBackground, which call it after a
     * successful login.
     */
    public interface OnLoggedInListenter {
        void onLoggedIn();
    }

    //Resizes the content when the keyboard shows, as adjustResize does not work with a translucent status bar
    public class AndroidBug5497Workaround {

        /**
         * The layout params of the content child; their height is changed directly on each resize.
         */
        private FrameLayout.LayoutParams frameLayoutParams;
        private View mChildOfContent;
        /**
         * Height at the last resize, compared on each layout pass so the work only happens when
         * the visible height changes.
         */
        private int usableHeightPrevious;

        /**
         * Builds a further helper on the given activity, which registers another layout listener
         * on the same content view.
         */
        public void assistActivity(Activity activity) {
            new AndroidBug5497Workaround(activity);
        }

        /**
         * Works on the first child of android.R.id.content, the inflated activity layout, and is
         * called on every global layout pass of that view.
         */
        private AndroidBug5497Workaround(Activity activity) {
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            mChildOfContent = content.getChildAt(0);
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            // The cast needs FrameLayout params, which holds because the child's parent is the
            // content FrameLayout.
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        }

        private void possiblyResizeChildOfContent() {
            int usableHeightNow = computeUsableHeight();
            if (usableHeightNow != usableHeightPrevious) {
                // The root view height serves as the full height with no keyboard.
                int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                // A loss of more than a quarter of the height counts as a visible keyboard. For
                // example, with a root height of 2000 and a usable height of 1200, the difference
                // is 800, which is above 500, so the content is set to 1200 high and the
                // navigation-bar margin to 0.
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    // keyboard probably just became visible
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                    FrameLayout fl = (FrameLayout) MainFragmentActivity.this.findViewById(R.id.include_navigation_bar_margin_fl);
                    if (fl != null) {
                        fl.getLayoutParams().height = 0;
                    }
                } else {
                    // keyboard probably just became hidden
                    FrameLayout fl = (FrameLayout) MainFragmentActivity.this.findViewById(R.id.include_navigation_bar_margin_fl);
                    if (fl != null) {
                        int h = NScreenParameters.getNavigationBarHeight(MainFragmentActivity.this);
                        fl.getLayoutParams().height = h;
                    }
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
                // The new heights only take effect after a layout request.
                mChildOfContent.requestLayout();
                usableHeightPrevious = usableHeightNow;
            }
        }

        private int computeUsableHeight() {
            Rect r = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(r);

            // Adds the status-bar padding back to the visible frame height, because the content
            // draws under the translucent status bar.
            return (r.bottom - r.top) + NScreenParameters.getStatusBarHeightPadding(MainFragmentActivity.this);
        }
    }

    /**
     * Event-bus handler that finishes this activity when a FinishAllEvent is posted.
     */
    @Subscribe
    public void onFinishEvent(FinishAllEvent event) {
        finish();
    }


    /**
     * Event-bus handler that shows the forbidden alert.
     */
    @Subscribe
    public void onForbiddenEvent(ForbiddenEvent event) {
        showForbiddenAlert();
    }

    /**
     * Called when the token is obsolete
     */
    @Subscribe
    public void onObsoleteToken(ObsoleteTokenEvent event) {
        // An obsolete token runs the same full logout as a manual one.
        onLogout();
    }


    /**
     * Shows an alert that the action is forbidden.
     */
    private void showForbiddenAlert() {
        // The positive button has no listener, so it only dismisses the alert.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(App.data.getTranslation().permissionForbiddenMessage)
                .setPositiveButton(App.data.getTranslation().apptourDone, null)
                .show();
    }

    /**
     * Event-bus handler that shows the translated message for a full session.
     */
    @Subscribe
    public void showMeetingLimitReached(SessionLimitReachedEvent event) {
        showAndLogError(App.data.getTranslation().sessionMaxAttendeesReached);
    }

    /**
     * Event-bus handler that fetches the home feed again.
     */
    @Subscribe
    public void onRefreshHomeFeedAction(ActionRefreshHomeFeedEvent event) {
        HomeFeedEndpoint.getHomeFeed();
    }


    private void askForALocationPermissionsIfNeeded() {
        // When this condition holds, floorplans and click-to-connect are set up only after the
        // location permission is granted; otherwise floorplans are set up at once without a
        // request.
        if(Build.VERSION.SDK_INT >= 23 && "transact".equals("itc2019")) {
            PermissionWrapper permissionWrapper = new PermissionWrapper.Builder(this)
                    .addPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                    .addPermissionRationale("Please allow location access to get full experience")
                    .addPermissionsGoSettings(true)
                    .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                        @Override
                        public void onGrant() {
                            // Both features are set up only on grant; a denial is just logged.
                            App.getInstance().setupClick2ConnectIfNeeded();
                            App.getInstance().setupFloorplans();
                        }

                        @Override
                        public void onDenied(String permission) {
                            Log.i(getClass().getSimpleName(), "Permission was not granted.");
                        }
                    })
                    .build();
            permissionWrapper.request();
        } else {
            App.getInstance().setupFloorplans();
        }
    }

}
