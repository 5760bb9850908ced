/*
 * Shows one user's profile as a swipeable card, loads that user's profile, meetings and connection
 * from the server, and posts a yes or no answer when the card is swiped off. setFragment sets up
 * the fling view and adapter, starts a pulsing loading image, reads the user id and flags from the
 * arguments and calls getData. The load runs as a chain: getData (or getUserData as a second try)
 * feeds getDataResponse, which caches the profile and calls getRestOfData for meetings, then
 * getConnection; getConnection's callbacks end in setAdapter, which appends the user to the users
 * list the adapter draws from. A card exit can post an answer; on success it calls setFragment
 * again, removes the user from the stored matches and notifies other screens by local broadcast
 * and event bus. A local broadcast receiver and a SwipeRemovedEvent subscriber both rerun getData.
 */
package com.zenredor.profile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.ConnectionToUserChangedEvent;
import com.zenredor.eventbus.RecommendationRemovedEvent;
import com.zenredor.eventbus.swipe.SwipeRemovedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.login.LinkedInDialogFragment;
import com.zenredor.menu.meetings.CreateMeetingFragment;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.menu.meetings.MeetingUtil;
import com.zenredor.menu.swipe.SwipeMatchDialogFragment;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.Properties;
import com.zenredor.util.WebviewActivity;
import com.zenredor.util.adapters.ProfileCardLinkedAdapter;
import com.zenredor.util.controllers.ProfileViewController;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.models.UserLogged;

import dk.taltaren.models.NArrayList;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;
import dk.taltaren.widgets.dialogs.alert.NAlertDialog;
import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.taltaren.widgets.dialogs.alert.util.NAlertListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the fling listener and item-click listener for its own card view, and as the listener of
 * the match dialog it opens. Only the two card-exit callbacks do work; the item click and match
 * dialog callbacks are empty.
 */
public class ThingPopupFragment extends BaseFragmentNew implements SwipeMatchDialogFragment.MatchDialogListener, SwipeFlingAdapterView.onFlingListener, SwipeFlingAdapterView.OnItemClickListener {
    public static final String TAG = ThingPopupFragment.class.getName();

    public interface OnThingPopupListener {
        void onAnswer(boolean data);
    }

    public static final String ARGS_IS_SHOW_BIG_PICTURE = "ARGS_IS_SHOW_BIG_PICTURE";


    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_back_arrow_container)
    LinearLayout toolbarBackArrowLl;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.activity_tutorial_loading_iv)
    ImageView activityTutorialLoadingIv;

    @Bind(R.id.activity_tutorial_sfav)
    SwipeFlingAdapterView activityTutorialSfav;


    /**
     * Built in initResources over the users list, so every change to users has to be followed by
     * notifyDataSetChanged before the card view shows it.
     */
    private ProfileCardLinkedAdapter adapter;
    /**
     * The profile being shown. It starts as the BUNDLE_USER argument, is replaced by the server
     * copy in getDataResponse or by the cached copy when there is no internet, and then has its
     * meeting and connection attached before setAdapter shows it.
     */
    private User userFromArguments;
    private Animation pulse;
    /**
     * Id of the profile user, read from USER_ID in setFragment and sent with every request here.
     * The meeting-limit callback also reassigns it to the other party of an existing meeting.
     */
    private long userId = 0;
    /**
     * From BUNDLE_ARTIFICIAL_MATCH; on a swipe, true selects postAnswerManual and false selects
     * postAnswer.
     */
    private boolean artificial = false;
    /**
     * From FROM_SWIPE_SCREEN. When true, a swipe only removes the card and tracks the event; no
     * answer is posted.
     */
    private boolean comingFromSwipeScreen = false;

    /**
     * Added into users on each setFragment. When it is empty, a left swipe or a match dialog pops
     * this fragment off the back stack.
     */
    private ArrayList<User> tutorialTranslations = new ArrayList<>();
    /**
     * Holds at most one user, the one last passed to setAdapter, because it is cleared before each
     * add; updateView reads its name for the title.
     */
    NArrayList<User> mNotInStackUsers = new NArrayList<>();

    /**
     * Backing list of the adapter. getData clears it, setFragment and setAdapter append to it, and
     * the card-exit callbacks remove the swiped entry.
     */
    private ArrayList<User> users = new ArrayList<>();
    /**
     * Kept in a field so setFragment can drop the previous receiver before it registers a new one
     * and onDestroy can unregister it. Otherwise each rerun of setFragment would add another
     * receiver that calls getData.
     */
    private BroadcastReceiver LOCALBROADCAST_REFRESH_MEETINGS;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_thingpopup;
    }

    @Override
    public void initResources(View view) {
        // Fills the @Bind view fields. This has to happen before any of those views is used;
        // onDestroyView undoes it, which leaves the fields null.
        ButterKnife.bind(this, view);
        NLog.i(TAG, "ThingPopupFragment");

        adapter = new ProfileCardLinkedAdapter(users, getActivity(), activityTutorialSfav, new ProfileCardLinkedAdapter.OnProfileCardLinkedListener() {
            @Override
            public void onRepresentPressed(int userId, String data) {
                Bundle args = new Bundle();
                args.putLong("USER_ID", userId);
                args.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", true);
                args.putSerializable("BUNDLE_COMMUNITY", App.getInstance().data.getSwipeActiveCommunity());
                args.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
                args.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);

                getMainFragmentActivity().addFragment(new ThingPopupFragment(), args, ThingPopupFragment.class.getSimpleName(), "Right", "Right");
            }

            @Override
            public void onExtraInfoPressed(int index, String link) {
                Bundle bundle = new Bundle();
                bundle.putString("url", link);

                Intent webviewIntent = new Intent(getActivity(), WebviewActivity.class);
                if (index == 0) {
                    bundle.putString("title", App.getInstance().data.getTranslation().exhibitorLinksWebsite);
                } else if (index == 2) {
                    bundle.putString("title", App.getInstance().data.getTranslation().exhibitorLinksTwitter);
                } else if (index == 1) {
                    bundle.putString("title", App.getInstance().data.getTranslation().exhibitorLinksFacebook);
                } else if (index == 3) {
                    bundle.putString("title", App.getInstance().data.getTranslation().exhibitorLinksLinkedIn);
                }
                webviewIntent.putExtras(bundle);
                startActivity(webviewIntent);
            }

            @Override
            public void onLinkedInPressed(User user) {

            }

            @Override
            public void onRequestMeeting(final User user, final boolean reschedule, final int meeting_id) {
                App.getInstance().meetingUtil.getInstance().checkMeetingLimit(ThingPopupFragment.this.getActivity(),
                        user.getId().intValue(),
                        String.valueOf(meeting_id),
                        new MeetingUtil.OnMeetingLimit() {
                            @Override
                            public void onMeetingLimitNotHit() {
                                // The inner callback works on the first card in users, not on the
                                // user parameter. It stops when the list is empty or that entry is
                                // null.
                                if (users == null || users.size() == 0)
                                    return;
                                final User user = users.get(0);
                                if (user == null)
                                    return;

                                // An open meeting that has not ended opens the meeting screen;
                                // otherwise the create-meeting screen gets the user, the
                                // reschedule flag and the meeting id.
                                if (hasRelevantMeetingToReschedule(user)) {
                                    // The logged-in user may be either side of the meeting, so
                                    // userId is set to whichever side is the other person: the
                                    // recipient if the logged-in user requested it, otherwise the
                                    // requestor.
                                    if (App.getInstance().getLoggedInUser().getId() == user.getMeetingWithUser().getRequestorId()) {
                                        ThingPopupFragment.this.userId = user.getMeetingWithUser().getRecipientId();
                                    } else {
                                        ThingPopupFragment.this.userId = user.getMeetingWithUser().getRequestorId();
                                    }

                                    MeetingFrament meetingFrament = new MeetingFrament();
                                    Bundle meetingArgs = new Bundle();
                                    meetingArgs.putParcelable("ARGS_MEETING", user.getMeetingWithUser());
                                    if (getMainFragmentActivity() != null) {
                                        MainFragmentActivity.getInstance().addFragment(meetingFrament, meetingArgs, MeetingFrament.class.getName(), "Bottom", "Bottom");
                                    }
                                } else {
                                    Bundle createArgs = new Bundle();
                                    createArgs.putSerializable("user", user);
                                    createArgs.putBoolean("reschedule", reschedule);
                                    createArgs.putInt("meeting_id", meeting_id);
                                    if (getMainFragmentActivity() != null) {
                                        getMainFragmentActivity().addFragment(new CreateMeetingFragment(), createArgs, CreateMeetingFragment.class.getName(), "Right", "Left");
                                    }
                                }
                            }

                            @Override
                            public void onMeetingLimitHit() {

                            }
                        }
                );
            }

            @Override
            public void onChatPressed(User user) {

                ChatItem chatItem = new ChatItem();
                chatItem.setLastMessage("");
                chatItem.setLastMessageDate(0);
                chatItem.setLastMessageIsRead(0);
                chatItem.setNewMessagesCount(0);
                chatItem.setName(user.getName());
                chatItem.setThingId(user.getId());
                chatItem.setPictureUrl(user.getPictureUrl());

                getMainFragmentActivity().showChatDialog(chatItem, false);

            }

            @Override
            public void onMorePressed(final User user) {
                ProfileMoreDialogFragment profileMoreDialogFragment = new ProfileMoreDialogFragment();
                profileMoreDialogFragment.setOnProfileMoreDialogListener(new ProfileMoreDialogFragment.OnProfileMoreDialogListener() {
                    @Override
                    public void onConnectionDisconnectPressed() {
                        // setFragment runs only after the connection has been deleted.
                        showConfirmRemoveHandshakeDialog(user.getId().intValue(), new ProfileViewController.DeleteMatchInterface() {
                            @Override
                            public void onMatchDeleted() {
                                setFragment();
                            }
                        });
                    }
                });
                profileMoreDialogFragment.show(getActivity().getSupportFragmentManager(), profileMoreDialogFragment.getTag());
            }

        });
        // getArguments() is dereferenced directly here and in setFragment, so the fragment must be
        // given arguments. Card type 1 is fixed; the layout comes from the "layout" argument, and
        // swipe actions follow BUNDLE_SHOW_SWIPE_BUTTONS.
        adapter.setCardType(1);
        adapter.setLayoutType(getArguments().getString("layout"));
        adapter.setAllowToSwipeActions(getArguments().getBoolean("BUNDLE_SHOW_SWIPE_BUTTONS"));

    }


    /**
     * True only when the user has a meeting whose status is not "declined" and whose end time has
     * not yet passed. dateEnd is in seconds and is multiplied by 1000 for Date. For example,
     * dateEnd 1000 becomes 1,000,000 ms, and any current time after that counts as old, so the
     * result is false.
     */
    private boolean hasRelevantMeetingToReschedule(User user) {
        Meeting meeting = user.getMeetingWithUser();
        if (meeting == null) {
            return false;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        sdf.setTimeZone(TimeZone.getTimeZone(meeting.getTimezone()));
        Date endDate = new Date(meeting.getDateEnd() * 1000L);
        boolean isOld = new Date().after(endDate);

        return ((!"declined".equals(user.getMeetingWithUser().getStatus())) && !isOld);
    }


    /**
     * Also rerun after a successful answer or a deleted connection. It returns early once the
     * views are unbound, which covers callbacks that arrive after the view is destroyed.
     */
    @Override
    public void setFragment() {
        if (activityTutorialSfav == null) {
            return;
        }
        // Up to four cards are drawn, and the adapter is expected to keep at least four in its
        // stack.
        activityTutorialSfav.setMaxVisible(4);
        activityTutorialSfav.setMinStackInAdapter(4);
        activityTutorialSfav.setFlingListener(this);
        activityTutorialSfav.setOnItemClickListener(this);
        // Records the fling view's size in App.FLING_VIEW_HEIGHT and FLING_VIEW_WIDTH at the first
        // layout pass, then removes the listener so it runs once per setFragment.
        activityTutorialSfav.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (activityTutorialSfav != null) {
                            App.FLING_VIEW_HEIGHT = activityTutorialSfav.getHeight();
                            App.FLING_VIEW_WIDTH = activityTutorialSfav.getWidth();
                            activityTutorialSfav.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
        );
        // Clears the old card views before the adapter is attached again, so a rerun does not
        // leave stale cards on screen.
        activityTutorialSfav.removeAllViewsInLayout();
        activityTutorialSfav.setAdapter(adapter);
        users.addAll(tutorialTranslations);
        adapter.notifyDataSetChanged();

        // The pulsing image stays visible until a response handler in the load chain hides it.
        pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
        activityTutorialLoadingIv.setVisibility(View.VISIBLE);
        activityTutorialLoadingIv.startAnimation(pulse);

        // Sets the title early from the argument user's name so it shows while loading; updateView
        // later sets it from the loaded profile.
        if (getArguments().getSerializable("BUNDLE_USER") != null) {
            userFromArguments = (User) getArguments().getSerializable("BUNDLE_USER");
            if (userFromArguments.getName() != null)
                toolbarTitle.setText(userFromArguments.getName());

        }
        userId = getArguments().getLong("USER_ID");
        artificial = getArguments().getBoolean("BUNDLE_ARTIFICIAL_MATCH");
        comingFromSwipeScreen = getArguments().getBoolean("FROM_SWIPE_SCREEN", false);
        getArguments().getBoolean("BUNDLE_SHOW_SWIPE_BUTTONS");
        // getData empties users and notifies the adapter before it sends its request.
        getData();

        // Unregisters the previous receiver first, so repeated setFragment calls leave exactly one
        // receiver registered.
        if (LOCALBROADCAST_REFRESH_MEETINGS != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(LOCALBROADCAST_REFRESH_MEETINGS);
        LOCALBROADCAST_REFRESH_MEETINGS = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getData();
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(LOCALBROADCAST_REFRESH_MEETINGS, new IntentFilter("LOCALBROADCAST_REFRESH_MEETINGS"));
    }

    /**
     * Static, so it uses the MainFragmentActivity singleton as the dialog context rather than this
     * fragment. Touching outside does not dismiss the dialog. The strings map to title, message,
     * left button (cancel) and right button (yes). Only the right button continues, to
     * deleteMatch.
     */
    private static void showConfirmRemoveHandshakeDialog(final long userId, final ProfileViewController.DeleteMatchInterface mDeleteMatchInterface) {

        NAlertDialogOptions options = new NAlertDialogOptions();
        options.setCancelOnTouchOutside(false);
        options.setCustomTheme(R.layout.dialog_two_buttons_themed_confirm);
        options.setFonts(App.getInstance().latoBold, App.getInstance().latoRegular, App.getInstance().latoBold);
        options.setStrings(App.getInstance().data.getTranslation().profileRemoveHandshakeAlertTitle, App.getInstance().data.getTranslation().profileRemoveHandshakeAlertMessage, App.getInstance().data.getTranslation().utilCancel, App.getInstance().data.getTranslation().utilYes);

        NAlertDialog dialog = new NAlertDialog(MainFragmentActivity.getInstance(), options, new NAlertListener() {

            @Override
            public void onLeftClicked() {

            }

            @Override
            public void onRightClicked() {
                deleteMatch(userId, mDeleteMatchInterface);
            }
        });
        dialog.applyNAlertDialogOptions();
        dialog.show();
    }

    /**
     * Returns silently when no MainFragmentActivity instance exists. An indeterminate progress
     * dialog covers the request and is dismissed on every outcome.
     */
    private static void deleteMatch(final long userId, final ProfileViewController.DeleteMatchInterface mDeleteMatchInterface) {

        if (MainFragmentActivity.getInstance() == null)
            return;
        final ProgressDialog progress = ProgressDialog.show(MainFragmentActivity.getInstance(), null, null, true);
        RetrofitApi.getInstance().getApiInterface().postDeleteConnection(userId).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {

                if (progress != null)
                    progress.dismiss();

                // On success, ConnectionToUserChangedEvent is posted to the bus before the
                // caller's callback runs.
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new ConnectionToUserChangedEvent());
                    if (mDeleteMatchInterface != null)
                        mDeleteMatchInterface.onMatchDeleted();
                } else {

                    if (MainFragmentActivity.getInstance() == null)
                        return;
                    // The retry choice calls deleteMatch again with the same arguments, so each
                    // retry shows its own progress dialog; the cancel choice does nothing.
                    ErrorHandler.onAPIConnectionError(MainFragmentActivity.getInstance(), true, new ErrorHandler.OnRetryDialogListener() {
                        @Override
                        public void onRetry() {
                            deleteMatch(userId, mDeleteMatchInterface);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    NLog.e(TAG, response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {

                if (progress != null)
                    progress.dismiss();


                if (MainFragmentActivity.getInstance() == null)
                    return;

                ErrorHandler.onAPIConnectionError(MainFragmentActivity.getInstance(), true, new ErrorHandler.OnRetryDialogListener() {
                    @Override
                    public void onRetry() {
                        deleteMatch(userId, mDeleteMatchInterface);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * Unregisters this receiver and then broadcasts the refresh action. Any receiver still
     * registered, such as another instance of this fragment lower in the back stack, reloads its
     * data; this instance no longer reacts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(LOCALBROADCAST_REFRESH_MEETINGS);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_REFRESH_MEETINGS"));
    }

    /**
     * Does nothing without a logged-in user. Otherwise users is emptied so the card disappears
     * while the request runs.
     */
    private void getData() {
        if (App.getInstance().data.getUser() == null)
            return;


        users.clear();
        adapter.notifyDataSetChanged();

        NLog.i(TAG, "getData()");

        RetrofitApi.getInstance().getApiInterface().getUser(App.getInstance().data.getUser().getCurrentContainerId(), userId).enqueue(new Callback<BaseThingModel>() {
            @Override
            public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                // A non-success response gets one more attempt through getUserData.
                if (!response.isSuccessful()) {
                    NLog.e(TAG, response.message());
                    getUserData();
                    return;
                }

                getDataResponse(response);
            }

            @Override
            public void onFailure(Call<BaseThingModel> call, Throwable t) {
                // Offline, the profile comes from the cache filled by getDataResponse and is shown
                // only if it was cached. The loader is hidden either way.
                if (t instanceof NoInternetException) {
                    userFromArguments = App.getInstance().data.getCachedUser((int) userId);
                    if (userFromArguments != null)
                        setAdapter();
                    // Checked because this callback can arrive after onDestroyView has nulled the
                    // bound views.
                    if (activityTutorialLoadingIv != null) {
                        activityTutorialLoadingIv.clearAnimation();
                        activityTutorialLoadingIv.setVisibility(View.GONE);
                    }
                } else {
                    t.printStackTrace();
                    getUserData();
                }
            }
        });
    }

    /**
     * Second attempt at the same profile request, using App.getCurrentContainerId(). It does not
     * retry again; a failure shows the generic error toast and hides the loader.
     */
    public void getUserData() {
        RetrofitApi.getInstance().getApiInterface().getUser(App.getCurrentContainerId(), userId).enqueue(new Callback<BaseThingModel>() {
            @Override
            public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                if (!response.isSuccessful()) {
                    NToast.execute(getActivity(), App.getInstance().data.getTranslation().errorRandomErrorAlertText);
                    if (getView() != null) {
                        activityTutorialLoadingIv.clearAnimation();
                        activityTutorialLoadingIv.setVisibility(View.GONE);
                    }
                    return;
                }
                getDataResponse(response);
            }

            @Override
            public void onFailure(Call<BaseThingModel> call, Throwable t) {
                NToast.execute(getActivity(), App.getInstance().data.getTranslation().errorRandomErrorAlertText);
                if (getView() != null) {
                    if (activityTutorialLoadingIv != null) {
                        activityTutorialLoadingIv.clearAnimation();
                        activityTutorialLoadingIv.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Hides the loader first, whenever the view still exists.
     */
    private void getDataResponse(Response<BaseThingModel> response) {
        if (getView() != null) {
            activityTutorialLoadingIv.clearAnimation();
            activityTutorialLoadingIv.setVisibility(View.GONE);
        }

        if (!response.isSuccessful()) {
            NLog.e(TAG, response.message());
            return;
        }

        // Copies the rtms value from the user already held, such as the argument user, into the
        // fresh server copy before replacing it, so that value survives the reload.
        if (userFromArguments != null)
            response.body().data.setRtms(userFromArguments.getRtms());

        userFromArguments = response.body().data;
        // Caches the profile, which getData reads when there is no internet, and then continues
        // the chain with the meeting request.
        App.getInstance().data.addOpenedUserToCache(response.body().data);
        getRestOfData();
    }

    /**
     * Both callbacks call getConnection first. getConnection only enqueues its request, so the
     * meeting assignment below finishes inside this callback before the connection callback can
     * run setAdapter.
     */
    public void getRestOfData() {

        RetrofitApi.getInstance().getApiInterface().getMeetingWithUser(userId).enqueue(new Callback<BaseArrayModel<Meeting>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Meeting>> call, Response<BaseArrayModel<Meeting>> response) {

                getConnection();

                if (!response.isSuccessful()) {
                    NLog.e(TAG, response.message());

                }

                // Needs a body, a non-empty meeting list and a loaded user; otherwise no meeting
                // is attached.
                if (response.body() != null && response.body().data != null && response.body().data.size() != 0 && userFromArguments != null) {

                    ArrayList<Meeting> pending = new ArrayList<>();
                    ArrayList<Meeting> declined = new ArrayList<>();
                    ArrayList<Meeting> accepted = new ArrayList<>();

                    for (Meeting meeting : response.body().data) {

                        if (meeting.getStatus().equalsIgnoreCase("pending"))
                            pending.add(meeting);

                        if (meeting.getStatus().equalsIgnoreCase("declined"))
                            declined.add(meeting);

                        if (meeting.getStatus().equalsIgnoreCase("accepted"))
                            accepted.add(meeting);

                    }
                    // The assignments run in the order declined, accepted, pending, so each later
                    // one overrides: pending wins over accepted, and accepted over declined.
                    // Within a status the first listed meeting is used. For example, [accepted A,
                    // pending B, declined C] sets C, then A, then B, so B is kept. Status matching
                    // ignores case, and other statuses are skipped.
                    if (declined.size() != 0)
                        userFromArguments.setMeetingWithUser(declined.get(0));

                    if (accepted.size() != 0)
                        userFromArguments.setMeetingWithUser(accepted.get(0));

                    if (pending.size() != 0)
                        userFromArguments.setMeetingWithUser(pending.get(0));

                }

            }

            @Override
            public void onFailure(Call<BaseArrayModel<Meeting>> call, Throwable t) {
                getConnection();
                t.printStackTrace();
            }
        });

    }

    /**
     * Attaches the connection when one is returned. setAdapter runs on every outcome, errors
     * included, so the card is shown even without connection data.
     */
    public void getConnection() {

        RetrofitApi.getInstance().getApiInterface().getConnectionToUser(userId).enqueue(new Callback<BaseModel<Connection>>() {
            @Override
            public void onResponse(Call<BaseModel<Connection>> call, Response<BaseModel<Connection>> response) {
                if (!response.isSuccessful()) {
                    NLog.e(TAG, response.message());
                }

                if (response.body() != null && response.body().data != null && userFromArguments != null) {
                    NLog.d(TAG, "set connection.getStatus: " + response.body().data.getStatus());
                    userFromArguments.setConnectionWithUser(response.body().data);
                }


                setAdapter();
            }

            @Override
            public void onFailure(Call<BaseModel<Connection>> call, Throwable t) {
                setAdapter();
                t.printStackTrace();
            }
        });


    }

    /**
     * Appends rather than replaces. getData cleared users at the start of the load, so normally
     * one card results.
     */
    public void setAdapter() {

        mNotInStackUsers.clear();
        mNotInStackUsers.add(userFromArguments);
        users.addAll(mNotInStackUsers);
        adapter.notifyDataSetChanged();
        adapter.setConnection();
        updateView();

    }

    /**
     * Sets the title only when the held user and its name are non-null and the toolbar is still
     * bound.
     */
    public void updateView() {
        if (mNotInStackUsers.size() != 0 && mNotInStackUsers.get(0) != null && mNotInStackUsers.get(0).getName() != null && toolbarTitle != null)
            toolbarTitle.setText(mNotInStackUsers.get(0).getName());


    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW; a null URL is ignored.
     */
    private void openProfilePage(String profileUrl) {
        if (profileUrl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(profileUrl));
            startActivity(intent);
        }
    }

    /**
     * The login dialog is shown in a transaction added to the back stack. On success, the returned
     * user is stored and saved asynchronously, the dialog is dismissed, and sendLinkedInInvite
     * runs again. That call reopens this dialog if the token is still expired.
     */
    private void startLoginDialog() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        LinkedInDialogFragment mLinkedInDialogFragment = new LinkedInDialogFragment();
        mLinkedInDialogFragment.setOnLinkedInDialogListener(new LinkedInDialogFragment.OnLinkedInDialogListener() {
            @Override
            public void onLoginSucces(UserLogged user) {
                if (user != null) {
                    App.getInstance().setUser(user);
                    App.getInstance().saveDataAsync();
                }
                if (mLinkedInDialogFragment != null)
                    mLinkedInDialogFragment.dismiss();

                sendLinkedInInvite();
            }

            @Override
            public void onLoginError() {
                // Shows the unauthorized dialog with code 500; its OK button does nothing further.
                ErrorHandler.onUnauthorized(getMainFragmentActivity(), 500, new ErrorHandler.OnOkDialogListener() {
                    @Override
                    public void onOk() {

                    }
                });
            }
        });
        mLinkedInDialogFragment.show(transaction, mLinkedInDialogFragment.getClass().getSimpleName());
    }

    /**
     * Acts only when the stored token has expired, by starting the login dialog; with a valid
     * token nothing happens here.
     */
    private void sendLinkedInInvite() {
        if (App.getInstance().data.isLinkedTokenExpired()) {
            startLoginDialog();
        }

    }


    /**
     * The card leaves users at once, whatever the server later answers. Unless the fragment came
     * from the swipe screen, a "no" answer is posted for userId. On a failure or non-success reply
     * only a connection error toast appears.
     */
    @Override
    public void onLeftCardExit(Object o) {

        users.remove(o);
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), Properties.getInstance().getMixpanelKey());
        mixpanel.track("Exhibitor - Swipe Left");

        NLog.d(TAG, "comingFromSwipeScreen: " + comingFromSwipeScreen);

        if (!comingFromSwipeScreen) {
            if (artificial) {
                RetrofitApi.getInstance().getApiInterface().postAnswerManual(App.getInstance().data.getUser().getCurrentContainerId(), "no", userId).enqueue(new Callback<BaseModel<Answer>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {

                        if (!response.isSuccessful()) {
                            NLog.e(TAG, response.message());
                            NToast.execute(MainFragmentActivity.getInstance(), App.getInstance().data.getTranslation().errorConnectionAlertText);
                            return;
                        }
                        // After a successful answer, the view is rebuilt and the user is removed
                        // from the stored matches. The recommendation list is told by both local
                        // broadcast and RecommendationRemovedEvent.
                        setFragment();

                        if (MainFragmentActivity.getInstance() != null)
                            LocalBroadcastManager.getInstance(MainFragmentActivity.getInstance()).sendBroadcast(new Intent("BROADCAST_RECOMMENDATION_LIST_DELTE"));
                        App.getInstance().data.getUserMatches().remove(o);
                        App.getInstance().saveDataAsync();
                        EventBus.getDefault().post(new RecommendationRemovedEvent((User) o));
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                        NToast.execute(MainFragmentActivity.getInstance(), App.getInstance().data.getTranslation().errorConnectionAlertText);
                    }
                });
            } else {
                RetrofitApi.getInstance().getApiInterface().postAnswer(App.getInstance().data.getUser().getCurrentContainerId(), "no", userId).enqueue(new Callback<BaseModel<Answer>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                        if (!response.isSuccessful()) {
                            NLog.e(TAG, response.message());
                            NToast.execute(MainFragmentActivity.getInstance(), App.getInstance().data.getTranslation().errorConnectionAlertText);
                            return;
                        }
                        setFragment();
                        App.getInstance().data.getUserMatches().remove(o);
                        App.getInstance().saveDataAsync();

                        EventBus.getDefault().post(new RecommendationRemovedEvent((User) o));
                        if (MainFragmentActivity.getInstance() != null)
                            LocalBroadcastManager.getInstance(MainFragmentActivity.getInstance()).sendBroadcast(new Intent("BROADCAST_RECOMMENDATION_LIST_DELTE"));
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                        NToast.execute(MainFragmentActivity.getInstance(), App.getInstance().data.getTranslation().errorConnectionAlertText);
                    }
                });
            }
        }

        // Pops without waiting for the answer request, so its callback may run after this view is
        // gone; setFragment then returns early because the views are unbound.
        if (tutorialTranslations.size() == 0) {
            getMainFragmentActivity().popBackStack();
        }
    }


    /**
     * Same flow as a left exit but answering "yes". After success, a getDidAnswerYes value of 1 on
     * the swiped user opens the match dialog.
     */
    @Override
    public void onRightCardExit(Object o) {
        users.remove(o);

        NLog.d(TAG, "comingFromSwipeScreen: " + comingFromSwipeScreen);

        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), Properties.getInstance().getMixpanelKey());
        mixpanel.track("Exhibitor - Swipe Right");

        if (!comingFromSwipeScreen) {

            if (artificial) {
                RetrofitApi.getInstance().getApiInterface().postAnswerManual(App.getInstance().data.getUser().getCurrentContainerId(), "yes", userId).enqueue(new Callback<BaseModel<Answer>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {

                        if (!response.isSuccessful()) {
                            NLog.e(TAG, response.message());
                            NToast.execute(getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText);
                            return;
                        }
                        setFragment();

                        if (((User) o).getDidAnswerYes() == 1) {
                            showMatchDialogAndFinish((User) o, App.getInstance().getLoggedInUser().getCurrentContainerId());
                        }
                        if (MainFragmentActivity.getInstance() != null)
                            LocalBroadcastManager.getInstance(MainFragmentActivity.getInstance()).sendBroadcast(new Intent("BROADCAST_RECOMMENDATION_LIST_DELTE"));
                        App.getInstance().data.getUserMatches().remove(o);
                        App.getInstance().saveDataAsync();
                        EventBus.getDefault().post(new RecommendationRemovedEvent((User) o));
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                        NToast.execute(getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText);
                    }
                });
            } else {
                RetrofitApi.getInstance().getApiInterface().postAnswer(App.getInstance().data.getUser().getCurrentContainerId(), "yes", userId).enqueue(new Callback<BaseModel<Answer>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {

                        if (!response.isSuccessful()) {
                            NLog.e(TAG, response.message());
                            NToast.execute(getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText);
                            return;
                        }
                        setFragment();
                        // In the non-artificial branch, when there is no match the screen goes
                        // back. This branch also sends LOCALBROADCAST_SWIPE_FRAGMENT_REFRESH_LIST
                        // to refresh the swipe list.
                        if (((User) o).getDidAnswerYes() == 1) {
                            showMatchDialogAndFinish((User) o, App.getInstance().getLoggedInUser().getCurrentContainerId());
                        } else {
                            if (getMainFragmentActivity() != null)
                                getMainFragmentActivity().onBackPressed();

                        }
                        App.getInstance().data.getUserMatches().remove(o);
                        App.getInstance().saveDataAsync();

                        if (MainFragmentActivity.getInstance() != null)
                            LocalBroadcastManager.getInstance(MainFragmentActivity.getInstance()).sendBroadcast(new Intent("BROADCAST_RECOMMENDATION_LIST_DELTE"));
                        if (MainFragmentActivity.getInstance() != null)
                            LocalBroadcastManager.getInstance(MainFragmentActivity.getInstance()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_REFRESH_LIST"));
                        EventBus.getDefault().post(new RecommendationRemovedEvent((User) o));
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                        NToast.execute(getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText);
                    }
                });
            }
        }
    }


    /**
     * Removal from users is done in the exit callbacks, so these fling hooks are left empty.
     */
    @Override
    public void removeFirstObjectInAdapter() {


    }

    @Override
    public void onAdapterAboutToEmpty(int i) {

    }

    @Override
    public void onScroll(float v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * The toolbar back arrow pops this fragment.
     */
    @OnClick(R.id.toolbar_back_arrow_container)
    public void onViewClicked() {
        getMainFragmentActivity().popBackStack();
    }

    /**
     * Returns if the activity is gone. When tutorialTranslations is empty it pops this fragment
     * first, then shows the match dialog on the activity's fragment manager, so the dialog
     * outlives this fragment. The bundle carries the user and the community id.
     */
    private void showMatchDialogAndFinish(User user, long community_id) {
        SwipeMatchDialogFragment swipeMatchDialogFragment = new SwipeMatchDialogFragment();
        swipeMatchDialogFragment.setMatchDialogListener(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_USER", user);
        bundle.putLong("BUNDLE_COMMUNITY", community_id);

        MainFragmentActivity mainFragmentActivity = getMainFragmentActivity();
        if (mainFragmentActivity == null) return;
        if (tutorialTranslations.size() == 0) {
            mainFragmentActivity.popBackStack();
        }
        swipeMatchDialogFragment.setArguments(bundle);
        swipeMatchDialogFragment.show(mainFragmentActivity.getSupportFragmentManager(), SwipeMatchDialogFragment.class.getName());
    }

    /**
     * Each SwipeRemovedEvent delivered here reloads the profile through getData.
     */
    @Subscribe
    public void onSwipeRemoved(SwipeRemovedEvent event) {
        getData();
    }

    @Override
    public void onItemClicked(int i, Object o) {

    }

    //InterfaceCallback Methods
    @Override
    public void onMatchDialogRequestMeeting(User user) {

    }

    /**
     * The match dialog's message and cancel actions, like its meeting request, do nothing in this
     * fragment.
     */
    @Override
    public void onMatchDialogMessage(User user) {

    }

    @Override
    public void onMatchDialogCancel(User user) {

    }


}
