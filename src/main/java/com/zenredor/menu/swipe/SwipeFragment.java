package com.zenredor.menu.swipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.OnClick;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.RecommendationRemovedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.menu.meetings.CreateMeetingFragment;
import com.zenredor.menu.meetings.MeetingUtil;
import com.zenredor.menu.swipe.Community.CommunityFilterDialogFragment;
import com.zenredor.util.TutorialManager;
import com.zenredor.util.adapters.ProfileCardLinkedAdapter;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.postmodels.PostAnswer;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The swipe deck: the people of the current event whom the user has not answered yet
 * (App.data.getUserMatches()). Right is interested, left is skip; interest in someone who already
 * said yes is a match, and the match dialog, which posts that answer itself, opens; another answer, once
 * stored, is posted as a RecommendationRemovedEvent (the home feed reloads). A tap on a card
 * opens the profile. The menu's first page is getInstance(); MainFragmentActivity.showSwipeScreen
 * opens another one as a screen of its own.
 */
public class SwipeFragment extends BaseFragmentNew implements SwipeFlingAdapterView.onFlingListener,
        SwipeFlingAdapterView.OnItemClickListener, SwipeMatchDialogFragment.MatchDialogListener {

    public static final String TAG = SwipeFragment.class.getName();

    private static SwipeFragment instance;

    /** Set when the user switched events: the deck of the event left is dropped. */
    public boolean communityFilterChanged;
    /** Set when the deck is to be loaded again from the server. */
    public boolean cardStackChanged;
    /** The tutorial cards, which TutorialFragment shows over the menu. */
    public BaseArrayModel<TutorialCards> tutorial;

    @Bind(R.id.fragment_swipe_sfav)
    SwipeFlingAdapterView swipeSfav;
    @Bind(R.id.fragment_swipe_loading_iv)
    ImageView swipeLoadingIv;
    @Bind(R.id.fragment_swipe_community_tv)
    TextView swipeCommunityTv;
    @Bind(R.id.fragment_swipe_empty_ll)
    View swipeEmptyLl;
    @Bind(R.id.fragment_swipe_empty_tv)
    TextView swipeEmptyTv;
    @Bind(R.id.fragment_swipe_switch_btn)
    Button swipeSwitchBtn;

    private ProfileCardLinkedAdapter adapter;

    // Sent after the user answered someone on a profile (refresh) or switched events (clear).
    private BroadcastReceiver deckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cardStackChanged = true;
            setFragment();
        }
    };

    public static SwipeFragment getInstance() {
        if (instance == null) {
            instance = new SwipeFragment();
        }
        return instance;
    }

    /** The event whose people the deck shows. */
    public static int getCurrentSwipingId() {
        return App.getCurrentContainerId();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_swipe;
    }

    @Override
    public void initResources(View view) {
        super.initResources(view);
        swipeEmptyTv.setText(App.data.getTranslation().swipeScreenNoCommunitiesTitle);
        swipeSwitchBtn.setText(App.data.getTranslation().communitiyNoCardsSwitch);
        NFontContainer.setFont(App.latoBold, swipeCommunityTv, swipeSwitchBtn);
        NFontContainer.setFont(App.latoRegular, swipeEmptyTv);

        adapter = new ProfileCardLinkedAdapter(App.data.getUserMatches(), getActivity(), swipeSfav, new ProfileCardLinkedAdapter.OnProfileCardLinkedListener() {
            @Override
            public void onRepresentPressed(int id, String name) {
                MainFragmentActivity.showSimpleProfileDialogFromRight(id);
            }

            @Override
            public void onExtraInfoPressed(int type, String url) {
                MainFragmentActivity.openWebPage(url, "", TAG);
            }

            @Override
            public void onMorePressed(User user) {
            }

            @Override
            public void onChatPressed(User user) {
                getMainFragmentActivity().showChatDialog(user.getId(), true);
            }

            @Override
            public void onLinkedInPressed(User user) {
            }

            @Override
            public void onRequestMeeting(User user, boolean isProfile, int eventId) {
                requestMeeting(user);
            }
        });
        swipeSfav.setMaxVisible(getResources().getInteger(R.integer.max_visible_cards));
        swipeSfav.setFlingListener(this);
        swipeSfav.setOnItemClickListener(this);
        swipeSfav.setAdapter(adapter);

        IntentFilter filter = new IntentFilter("LOCALBROADCAST_SWIPE_FRAGMENT_REFRESH_LIST");
        filter.addAction("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deckReceiver, filter);

        cardStackChanged = true;
        loadTutorial();
    }

    /**
     * Runs on every resume and when a caller changed the flags; the deck is loaded again only
     * when cardStackChanged is set. Without a view the flags wait for the next resume.
     */
    @Override
    public void setFragment() {
        if (getView() == null) {
            return;
        }
        if (communityFilterChanged) {
            communityFilterChanged = false;
            App.data.getUserMatches().clear();
            cardStackChanged = true;
        }
        if (cardStackChanged) {
            cardStackChanged = false;
            loadDeck();
        }
        showDeck();
    }

    private void loadDeck() {
        swipeLoadingIv.setVisibility(View.VISIBLE);
        swipeLoadingIv.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pulse));
        RetrofitApi.getInstance().getApiInterface().getMatches2(getCurrentSwipingId()).enqueue(new Callback<BaseThingCardModel>() {
            @Override
            public void onResponse(Call<BaseThingCardModel> call, Response<BaseThingCardModel> response) {
                if (response.isSuccessful()) {
                    App.data.getUserMatches().clear();
                    App.data.getUserMatches().addAll(response.body().data);
                    App.getInstance().saveDataAsync();
                } else {
                    NLog.e(TAG, response.message());
                }
                deckLoaded();
            }

            @Override
            public void onFailure(Call<BaseThingCardModel> call, Throwable t) {
                // Offline, the deck kept from the last load stays.
                NLog.e(TAG, t);
                deckLoaded();
            }
        });
    }

    private void deckLoaded() {
        if (getView() == null) {
            return;
        }
        swipeLoadingIv.clearAnimation();
        swipeLoadingIv.setVisibility(View.GONE);
        // The card stack keeps its top card when its data changes: the cards are laid out again from the deck loaded.
        swipeSfav.removeAllViewsInLayout();
        showDeck();
    }

    /** The event's name above the cards, and, with no card left, the way to another event. */
    private void showDeck() {
        adapter.notifyDataSetChanged();
        boolean hasEvent = App.data.getContainer() != null;
        swipeCommunityTv.setText(hasEvent ? App.data.getContainer().getName() : "");
        swipeEmptyTv.setVisibility(hasEvent ? View.GONE : View.VISIBLE);
        swipeEmptyLl.setVisibility(App.data.getUserMatches().isEmpty() && swipeLoadingIv.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /** The cards are loaded while the tutorial has not been seen; the menu shows them over itself. */
    private void loadTutorial() {
        if (TutorialManager.isTutorialSeen(getActivity())) {
            return;
        }
        RetrofitApi.getInstance().getApiInterface().getTutorialCards()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseArrayModel<TutorialCards>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        NLog.e(TAG, e);
                    }

                    @Override
                    public void onNext(BaseArrayModel<TutorialCards> cards) {
                        tutorial = cards;
                        if (cards.data != null && !cards.data.isEmpty() && getActivity() instanceof MainFragmentActivity)
                            ((MainFragmentActivity) getActivity()).getMenuFragment().showTutorial();
                    }
                });
    }

    /**
     * The answer leaves the deck at once. An answer that can't be sent for want of a connection is
     * queued; MainFragmentActivity sends the queue when the connection is back.
     */
    private void answer(final User user, boolean interested) {
        // By id: after a reload the card on top may still hold the object of the deck loaded before.
        App.data.getUserMatches().removeIf(match -> match.getId().equals(user.getId()));
        App.getInstance().saveDataAsync();
        showDeck();

        final int containerId = getCurrentSwipingId();
        if (interested && user.getDidAnswerYes() == 1) {
            showMatchDialog(user, containerId);
            return;
        }
        final String answer = interested ? "yes" : "no";
        RetrofitApi.getInstance().getApiInterface().postAnswer(containerId, answer, user.getId()).enqueue(new Callback<BaseModel<Answer>>() {
            @Override
            public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                if (!response.isSuccessful()) {
                    NLog.e(TAG, response.message());
                    return;
                }
                EventBus.getDefault().post(new RecommendationRemovedEvent(user));
            }

            @Override
            public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                if (t instanceof NoInternetException) {
                    App.data.getAnswerQueued().add(new PostAnswer(containerId, answer, user.getId()));
                    App.getInstance().saveDataAsync();
                }
            }
        });
    }

    private void showMatchDialog(User user, int containerId) {
        SwipeMatchDialogFragment dialog = new SwipeMatchDialogFragment();
        dialog.setMatchDialogListener(this);
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_USER", user);
        args.putLong("BUNDLE_COMMUNITY", containerId);
        dialog.setArguments(args);
        dialog.show(getActivity().getSupportFragmentManager(), SwipeMatchDialogFragment.class.getName());
    }

    /** Opens the meeting request, unless the user's pending requests reached the event's limit. */
    private void requestMeeting(final User user) {
        MeetingUtil.getInstance().checkMeetingLimit(getActivity(), user.getId(), null, new MeetingUtil.OnMeetingLimit() {
            @Override
            public void onMeetingLimitNotHit() {
                if (getMainFragmentActivity() == null) {
                    return;
                }
                Bundle args = new Bundle();
                args.putSerializable("user", user);
                getMainFragmentActivity().addFragment(new CreateMeetingFragment(), args, CreateMeetingFragment.class.getName(), "Right", "Right");
            }

            @Override
            public void onMeetingLimitHit() {
            }
        });
    }

    @OnClick(R.id.fragment_swipe_switch_btn)
    public void onSwitchClicked() {
        getMainFragmentActivity().addFragment(new CommunityFilterDialogFragment(), null, TAG, "Right", "Right");
    }

    @Override
    public void removeFirstObjectInAdapter() {
    }

    @Override
    public void onLeftCardExit(Object o) {
        answer((User) o, false);
    }

    @Override
    public void onRightCardExit(Object o) {
        answer((User) o, true);
    }

    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
    }

    @Override
    public void onItemClicked(int itemPosition, Object dataObject) {
        MainFragmentActivity.showProfileDialog(((User) dataObject).getId());
    }

    @Override
    public void onMatchDialogMessage(User user) {
        getMainFragmentActivity().showChatDialog(user.getId(), true);
    }

    @Override
    public void onMatchDialogRequestMeeting(User user) {
        requestMeeting(user);
    }

    @Override
    public void onMatchDialogCancel(User user) {
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deckReceiver);
        super.onDestroyView();
    }
}
