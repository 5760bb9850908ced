/*
 * Shows one exhibitor's profile as a swipeable card. Arguments supply USER_ID, the name for the
 * title and a layout key for the adapter. setFragment builds a ProfileCardLinkedAdapter over the
 * users list, configures the fling view, starts a pulsing loader and calls getData, which fetches
 * the user and appends it, falling back to the cached user when offline. Swiping the card either
 * way removes it and pops the fragment once the list is empty; the back arrow also pops. Card
 * callbacks open another exhibitor, meeting creation or a web view.
 */
package com.zenredor.exhibitors;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.base.BaseFragment;
import com.zenredor.menu.meetings.CreateMeetingFragment;
import com.zenredor.menu.swipe.SwipeMatchDialogFragment;
import com.zenredor.tutorial.TutorialActivity;
import com.zenredor.util.Properties;
import com.zenredor.util.WebviewActivity;
import com.zenredor.util.adapters.ProfileCardLinkedAdapter;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.utils.NLog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExhibitorFragment extends BaseFragment implements SwipeMatchDialogFragment.MatchDialogListener, SwipeFlingAdapterView.onFlingListener, SwipeFlingAdapterView.OnItemClickListener {
    public static final String TAG = TutorialActivity.class.getName();
    @Bind(R.id.toolbar_back_arrow_ll) LinearLayout toolbarBackArrowLl;
    @Bind(R.id.toolbar_title) TextView toolbarTitle;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.activity_tutorial_loading_iv) ImageView activityTutorialLoadingIv;
    @Bind(R.id.activity_tutorial_sfav) SwipeFlingAdapterView activityTutorialSfav;
    private ProfileCardLinkedAdapter adapter;
    private Animation pulse;

    /**
     * Backing list shared with the adapter: getData callbacks fill it, card exits shrink it, and
     * the adapter is notified after each fill.
     */
    ArrayList<User> users = new ArrayList<>();

    @Override
    public void initResources(View view) {
        ButterKnife.bind(this, view);

        // The title joins the translated prefix and the name argument with ": ", so prefix P and
        // name N give "P: N".
        toolbarTitle.setText(App.data.getTranslation().exhibitorTitle + ": " + getArguments().getString("name"));
    }

    @Override
    public void setFragment() {
        adapter = new ProfileCardLinkedAdapter(users, getActivity(), activityTutorialSfav, new ProfileCardLinkedAdapter.OnProfileCardLinkedListener() {
            @Override
            public void onRepresentPressed(int userId, String name) {
                // Opens the represented user in a fresh fragment; USER_ID goes in as a long
                // because getData reads it with getLong, and the int id widens unchanged.
                ExhibitorFragment fragment = new ExhibitorFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("USER_ID", userId);
                bundle.putString("name", name);
                bundle.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
                bundle.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);
                fragment.setArguments(bundle);
                // The same bundle is set as arguments and also passed to addFragment.
                getMainFragmentActivity().addFragment(fragment, bundle, ExhibitorFragment.class.getName(), "Right", "Right");
            }

            @Override
            public void onChatPressed(User user) {

            }

            @Override
            public void onLinkedInPressed(User user) {

            }

            @Override
            public void onMorePressed(User user) {

            }

            @Override
            public void onRequestMeeting(User user, boolean reschedule, int meetingId) {
                // Hands the user, the reschedule flag and the meeting id to CreateMeetingFragment
                // under the keys shown.
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);
                bundle.putBoolean("reschedule", reschedule);
                bundle.putInt("meeting_id", meetingId);
                getMainFragmentActivity().addFragment(new CreateMeetingFragment(), bundle, CreateMeetingFragment.class.getName(), "Right", "Left");
            }

            @Override
            public void onExtraInfoPressed(int position, String url) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                // The url always goes to the web view; a position other than 0 to 3 leaves the
                // title unset.
                Intent intent = new Intent(getActivity(), WebviewActivity.class);

                if(position == 0) { // Website
                    bundle.putString("title", App.getInstance().data.getTranslation().exhibitorLinksWebsite);
                } else if(position == 2) { // Twitter
                    bundle.putString("title", App.getInstance().data.getTranslation().exhibitorLinksTwitter);
                } else if(position == 1) { // Facebook
                    bundle.putString("title", App.getInstance().data.getTranslation().exhibitorLinksFacebook);
                } else if(position == 3) { // LinkedIn
                    bundle.putString("title", App.getInstance().data.getTranslation().exhibitorLinksLinkedIn);
                }

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        adapter.setCardType(1);
        adapter.setLayoutType(getArguments().getString("layout"));
        activityTutorialSfav.setMaxVisible(4);
        activityTutorialSfav.setMinStackInAdapter(4);
        activityTutorialSfav.setFlingListener(this);
        activityTutorialSfav.setOnItemClickListener(this);
        // Records the fling view's size into App's statics after its first layout, then removes
        // itself so it runs only once.
        activityTutorialSfav.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                App.FLING_VIEW_HEIGHT = activityTutorialSfav.getHeight();
                App.FLING_VIEW_WIDTH = activityTutorialSfav.getWidth();
                activityTutorialSfav.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Clears any card views already laid out so the adapter starts from an empty stack.
        activityTutorialSfav.removeAllViewsInLayout();
        activityTutorialSfav.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The loader pulses until a response or failure hides it.
        pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
        activityTutorialLoadingIv.setVisibility(View.VISIBLE);
        activityTutorialLoadingIv.startAnimation(pulse);

        getData();
    }

    private void getData() {
        // With no logged-in user there is no container id, so nothing is fetched and the loader
        // keeps pulsing.
        if(App.data.getUser() == null) return;

        // The request is scoped to the user's current container and the USER_ID argument.
        RetrofitApi.getInstance().getApiInterface().getUser(App.data.getUser().getCurrentContainerId(), getArguments().getLong("USER_ID")).enqueue(new Callback<BaseThingModel>() {
            @Override
            public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                if (response.isSuccessful()) {
                    // The callback can arrive after onDestroyView has unbound the views, so the
                    // loader is touched only while a view exists; the list and adapter are updated
                    // regardless.
                    if(getView() != null) {
                        activityTutorialLoadingIv.clearAnimation();
                        activityTutorialLoadingIv.setVisibility(View.GONE);
                    }
                    // Each successful response adds one card, and the user is cached so the
                    // offline branch below can find it later.
                    users.add(response.body().data);
                    App.data.addOpenedUserToCache(response.body().data);
                    adapter.notifyDataSetChanged();
                } else {
                    // On an unsuccessful response the message is logged and the list stays
                    // unchanged, so no card appears.
                    NLog.e(TAG, response.message());
                    if(getView() != null) {
                        activityTutorialLoadingIv.clearAnimation();
                        activityTutorialLoadingIv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseThingModel> call, Throwable e) {
                NLog.e(TAG, e.getMessage());
                // Only a missing connection falls back to the cache; other failures just hide the
                // loader.
                if(e instanceof NoInternetException) {
                    // No internet connection... get cached data...
                    User cachedUser = App.data.getCachedUser((int)getArguments().getLong("USER_ID"));
                    if(cachedUser != null) {
                        // Clearing first leaves the cached user as the only card.
                        users.clear();
                        users.add(cachedUser);
                        adapter.notifyDataSetChanged();
                    }
                }
                if(getView() != null) {
                    activityTutorialLoadingIv.clearAnimation();
                    activityTutorialLoadingIv.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void removeFirstObjectInAdapter() {

    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_exhibitor;
    }

    @Override
    public void onLeftCardExit(Object dataObject) {
        // Removes the card's user by equality; once the last card is gone the fragment pops itself
        // off the stack.
        users.remove(dataObject);
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), Properties.getInstance().getMixpanelKey());
        mixpanel.track("Exhibitor - Swipe Left");

        if(users.size() == 0) {
            getMainFragmentActivity().popBackStack();
        }
    }

    @Override
    public void onRightCardExit(Object dataObject) {
        // Behaves like a left exit; only the tracked event name differs.
        users.remove(dataObject);
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), Properties.getInstance().getMixpanelKey());
        mixpanel.track("Exhibitor - Swipe Right");

        if(users.size() == 0) {
            getMainFragmentActivity().popBackStack();
        }
    }

    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {

    }

    @Override
    public void onScroll(float scrollProgressPercent) {

    }

    @Override
    public void onMatchDialogCancel(User user) {

    }

    @Override
    public void onMatchDialogMessage(User user) {

    }

    @Override
    public void onMatchDialogRequestMeeting(User user) {

    }

    @Override
    public void onItemClicked(int itemPosition, Object dataObject) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views after the view is destroyed, matching the bind in initResources.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.toolbar_back_arrow_ll)
    public void onViewClicked() {
        getMainFragmentActivity().popBackStack();
    }
}
