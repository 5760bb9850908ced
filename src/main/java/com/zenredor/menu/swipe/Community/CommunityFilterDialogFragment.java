/*
 * Drives an overlay where the user browses the communities they joined and recommended
 * communities, and searches all communities from a text field. initResources looks up the views
 * and wires the tab buttons and search listeners. It builds three list adapters: two over the
 * shared App.data lists and one over the local searchResults list. It also registers a local
 * broadcast receiver, which onDestroyView unregisters. setFragment starts two network loads that
 * refill the shared lists and redraw the adapters when responses arrive, and searchCall lets only
 * the newest search update the results.
 */
package com.zenredor.menu.swipe.Community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.base.BaseFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.adapters.CommunityDiscoverAdapter;
import com.zenredor.util.adapters.CommunityJoinedAdapter;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.Container;

import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityFilterDialogFragment extends BaseFragment {

    public final static String TAG = CommunityFilterDialogFragment.class.getSimpleName();

    /**
     * Listens for "LOCALBROADCAST_COMMUNITY" broadcasts; it is null until initResources creates
     * and registers it, and onDestroyView unregisters it.
     */
    BroadcastReceiver LOCALBROADCAST_COMMUNITY;

    private View closeBtn;
    private Button joinedBtn;
    private Button discoverBtn;
    private EditText searchEt;
    private TextView notFoundTv;
    private ViewSwitcher communityVs;
    private ListView joinedLv;
    private ListView discoverLv;
    private ListView searchLv;
    private ProgressBar searchPb;

    CommunityJoinedAdapter joinedAdapter;
    CommunityDiscoverAdapter discoverAdapter;

    /**
     * Backing list for searchAdapter; it is cleared and refilled in place on each successful
     * search and emptied when the field goes blank.
     */
    ArrayList<Container> searchResults = new ArrayList<>();
    CommunityDiscoverAdapter searchAdapter;
    /**
     * The most recent search request; responses from any other call are ignored, and it is
     * cancelled before a new search starts or when the text is cleared.
     */
    Call<BaseArrayModel<Container>> searchCall;

    /**
     * Filled by ButterKnife.bind in initResources, while the other views are looked up by hand.
     */
    @Bind(R.id.search_clear_button)
    View searchClearButton;
    private FrameLayout notFoundFl;
    private CommunityFilterClearListener mCommunityFilterClearListener;

    public interface CommunityFilterClearListener {
        void onCommunityFilterCleared();
    }

    public CommunityFilterDialogFragment() {

    }

    @Override
    public int getLayoutResource() {
        return R.layout.dialog_fragment_community_filter;
    }

    @Override
    public void initResources(final View rootView) {
        // Sets searchClearButton and attaches clearSearch to its clicks.
        ButterKnife.bind(this, rootView);
        closeBtn = rootView.findViewById(R.id.community_overlay_close_ibtn);
        joinedBtn = (Button) rootView.findViewById(R.id.community_overlay_joined_btn);
        discoverBtn = (Button) rootView.findViewById(R.id.community_overlay_discover_btn);

        searchEt = (EditText) rootView.findViewById(R.id.community_overlay_search_et);
        notFoundTv = (TextView) rootView.findViewById(R.id.dialog_fragment_community_filter_no_search_tv);
        notFoundFl = (FrameLayout) rootView.findViewById(R.id.dialog_fragment_community_filter_no_search_fl);

        communityVs = (ViewSwitcher) rootView.findViewById(R.id.community_overlay_vs);
        joinedLv = (ListView) rootView.findViewById(R.id.community_overlay_joined_lv);
        discoverLv = (ListView) rootView.findViewById(R.id.community_overlay_discover_lv);
        searchLv = (ListView) rootView.findViewById(R.id.community_overlay_search_lv);
        searchPb = (ProgressBar) rootView.findViewById(R.id.community_overlay_search_pb);

        notFoundTv.setText(App.data.getTranslation().communitiesSearchNoneFound);

        joinedBtn.setTextColor(UIUtils.getTextGlobalColorList());
        discoverBtn.setTextColor(UIUtils.getTextGlobalColorList());
        UIUtils.setBackgroundDrawableGlobalTint(joinedBtn);
        UIUtils.setBackgroundDrawableGlobalTint(discoverBtn);
        UIUtils.setListGlobalTint(joinedLv);
        UIUtils.setListGlobalTint(discoverLv);

        // The close button's listener below captures this same instance; timeEvent starts a timer
        // that the "Time Spent" track in dismiss ends.
        final MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getContext(), Properties.getInstance().getMixpanelKey());
        // Mixpanel API begin
        mixpanelAPI.track("Community Overlay - Arrived");
        mixpanelAPI.timeEvent("Community Overlay - Time Spent");
        // Mixpanel API stop

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mixpanel API begin
                mixpanelAPI.track("Community Overlay - Dismiss");
                // Mixpanel API stop

                getFragmentManager().popBackStack();
            }
        });

        // The disabled tab button marks the active page: switcher child 0 is the joined list and
        // child 1 is the discover list.
        joinedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinedBtn.setEnabled(false);
                discoverBtn.setEnabled(true);
                communityVs.setDisplayedChild(0);
            }
        });

        discoverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinedBtn.setEnabled(true);
                discoverBtn.setEnabled(false);
                communityVs.setDisplayedChild(1);
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts an immediate search; returning false
                // for other actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    NKeyboardController.hideKeyboard(getActivity());
                    searchCommunities(textView.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // INVISIBLE rather than GONE, so the button keeps its space in the layout while
                // hidden.
                searchClearButton.setVisibility(TextUtils.isEmpty(charSequence) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit hides the not-found message; a search that returns nothing shows it
                // again.
                notFoundFl.setVisibility(View.GONE);

                if (editable.toString().trim().length() > 0) {
                    searchLv.setVisibility(View.VISIBLE);

                    // A search starts once the raw text is at least three characters long, but the
                    // term sent is trimmed. For example, "ab" only shows the list, while "abc"
                    // searches on every later keystroke.
                    if (editable.toString().length() >= 3) {
                        searchCommunities(editable.toString().trim());
                    }
                } else {
                    searchLv.setVisibility(View.GONE);
                    // Blank text hides the search list and empties its backing list, then
                    // notifies the adapter.
                    if (searchCall != null) searchCall.cancel();
                    searchPb.setVisibility(View.GONE);
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });

        joinedBtn.setText(App.data.getTranslation().communitiesPopupJoined);
        discoverBtn.setText(App.data.getTranslation().communitiesPopupDiscover);
        searchEt.setHint(App.data.getTranslation().communitiesPopupSearchBarPlaceholder);

        NFontContainer.setFont(App.latoRegular, new TextView[]{joinedBtn, discoverBtn, searchEt});

        joinedAdapter = new CommunityJoinedAdapter(this, App.data.getUserJoinedContainers());
        // After a join from the recommended list or the search list, both the joined and the
        // discover lists are redrawn.
        discoverAdapter = new CommunityDiscoverAdapter(this, App.data.getUserDiscoverContainers(), new CommunityDiscoverAdapter.OnCommunityDiscoverListener() {
            @Override
            public void onJoinPressed(int position, Container container) {
                joinedAdapter.notifyDataSetChanged();
                discoverAdapter.notifyDataSetChanged();
            }
        });
        searchAdapter = new CommunityDiscoverAdapter(this, searchResults, new CommunityDiscoverAdapter.OnCommunityDiscoverListener() {
            @Override
            public void onJoinPressed(int position, Container container) {
                joinedAdapter.notifyDataSetChanged();
                discoverAdapter.notifyDataSetChanged();
            }
        });
        joinedLv.setAdapter(joinedAdapter);
        discoverLv.setAdapter(discoverAdapter);
        searchLv.setAdapter(searchAdapter);

        // With nothing joined, the joined tab is hidden, and a simulated click on discover shows
        // child 1 and disables the discover button.
        if(joinedAdapter.getCount() > 0){
            joinedBtn.setVisibility(View.VISIBLE);
        } else {
            joinedBtn.setVisibility(View.GONE);
            discoverBtn.callOnClick();
        }

        // A community broadcast redraws both lists from the current data and then reloads the
        // joined list from the server.
        LOCALBROADCAST_COMMUNITY = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                discoverAdapter.notifyDataSetChanged();
                joinedAdapter.notifyDataSetChanged();
                loadUserCommunities();
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(LOCALBROADCAST_COMMUNITY, new IntentFilter("LOCALBROADCAST_COMMUNITY"));
    }

    @Override
    public void onDestroyView() {
        // Skips unregistering when initResources never ran and no receiver exists.
        if (LOCALBROADCAST_COMMUNITY != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(LOCALBROADCAST_COMMUNITY);
        }
        super.onDestroyView();
    }

    @Override
    public void setFragment() {
        // Both loads are asynchronous Retrofit calls, so the sort, notify and toolbar refresh
        // below act on the lists already held in App.data. The callbacks refill and redraw those
        // lists later. This needs the adapters that initResources creates.
        loadUserCommunities();
        loadRecommendedCommunities();

        sortCommunities();
        joinedAdapter.notifyDataSetChanged();

        refreshToolbar();
    }

    private void loadUserCommunities() {
        notFoundFl.setVisibility(View.GONE);
        joinedAdapter.enableChanging(false);
        RetrofitApi.getInstance().getApiInterface().getContainers().enqueue(new Callback<BaseArrayModel<Container>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Container>> call, Response<BaseArrayModel<Container>> response) {
                // An unsuccessful response leaves the cached joined list unchanged.
                if (!response.isSuccessful()) {
                    NLog.e(TAG, "Error: " + response.message());
                    return;
                }
                // Replaces the shared joined list with the server's list. When the server returns
                // no joined communities, it hides the joined tab and shows the discover page.
                App.data.getUserJoinedContainers().clear();
                App.data.getUserJoinedContainers().addAll(response.body().data);
                if (response.body().data.size() > 0) {
                    joinedBtn.setVisibility(View.VISIBLE);
                } else {
                    joinedBtn.setVisibility(View.GONE);
                    communityVs.setDisplayedChild(1);
                }

                discoverAdapter.notifyDataSetChanged();
                joinedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Container>> call, Throwable t) {
            }
        });
    }

    /**
     * Applies the same rule as loadUserCommunities, based on the cached joined list instead of a
     * response.
     */
    private void refreshToolbar() {
        if (App.data.getUserJoinedContainers().size() > 0) {
            joinedBtn.setVisibility(View.VISIBLE);
        } else {
            joinedBtn.setVisibility(View.GONE);
            communityVs.setDisplayedChild(1);
        }
    }

    private void loadRecommendedCommunities() {
        notFoundFl.setVisibility(View.GONE);
        Call<BaseArrayModel<Container>> call = RetrofitApi.getInstance().getApiInterface().getContainerRecommended();
        call.enqueue(new Callback<BaseArrayModel<Container>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Container>> call, Response<BaseArrayModel<Container>> response) {
                // An unsuccessful response or a failure leaves the recommended list as it was.
                if (response.isSuccessful()) {
                    App.data.getUserDiscoverContainers().clear();
                    App.data.getUserDiscoverContainers().addAll(response.body().data);

                    discoverAdapter.notifyDataSetChanged();
                    joinedAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Container>> call, Throwable t) {
            }
        });
    }

    private void searchCommunities(String term) {
        notFoundFl.setVisibility(View.GONE);
        searchPb.setVisibility(View.VISIBLE);
        // The clear button stays hidden while the request is in flight. It returns when the
        // request finishes.
        searchClearButton.setVisibility(View.INVISIBLE);
        // Cancelling the previous request, together with the identity checks in the callbacks,
        // keeps a slower earlier response from overwriting newer results. For example, typing
        // "abcd" after "abc" discards the "abc" results.
        if (searchCall != null) {
            searchCall.cancel();
        }
        Call<BaseArrayModel<Container>> call = RetrofitApi.getInstance().getApiInterface().getSearchContainers(term);
        searchCall = call;
        call.enqueue(new Callback<BaseArrayModel<Container>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Container>> call, Response<BaseArrayModel<Container>> response) {
                if (call != searchCall) {
                    return;
                }
                if (response.isSuccessful()) {
                    // The view may be gone by the time the response arrives; then only the view
                    // updates are skipped, and the results list is still refilled.
                    if (getView() != null) {
                        searchLv.setVisibility(View.VISIBLE);
                        searchPb.setVisibility(View.GONE);
                        searchClearButton.setVisibility(View.VISIBLE);
                    }
                    searchResults.clear();
                    searchResults.addAll(response.body().data);
                    searchAdapter.notifyDataSetChanged();
                    // An empty result shows the not-found message under the search field.
                    if (response.body().data.size() == 0 && notFoundFl != null) {
                        notFoundFl.setVisibility(View.VISIBLE);
                    }
                } else {
                    NLog.e(TAG, "Response:" + response.message());
                    if (getView() != null) {
                        searchPb.setVisibility(View.GONE);
                        searchClearButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Container>> call, Throwable t) {
                // Cancelled or superseded calls return quietly so they do not hide the spinner of
                // the request that replaced them.
                if (call.isCanceled() || call != searchCall) {
                    return;
                }
                if (getView() != null) {
                    searchPb.setVisibility(View.GONE);
                    searchClearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each search installs a new listener on the joined adapter that only logs the change.
        joinedAdapter.setCommunityFilterChanged(new CommunityJoinedAdapter.CommunityFilterChangedListener() {
            @Override
            public void onCommunityFilterChanged() {
                NLog.d(TAG, "CommunityFilterChanged");
            }
        });

    }

    /**
     * Looks through the joined list for the community whose id matches the one currently being
     * swiped and moves it to the front of the user's community list. It stops at the first match
     * and changes nothing when there is no match.
     */
    private void sortCommunities() {
        for (Container container : App.data.getUserJoinedContainers()) {
            if (container.getId() == SwipeFragment.getCurrentSwipingId()) {
                App.data.getUserCommunities().remove(container);
                App.data.getUserCommunities().add(0, container);
                break;
            }
        }
    }

    @OnClick(R.id.search_clear_button)
    public void clearSearch(View view) {
        // Clearing the text triggers the text watcher, which for blank text cancels any search,
        // hides the spinner and search list, and empties the results.
        searchEt.getText().clear();
    }

    /**
     * Hides the keyboard when the fragment is attached to an activity, then pops the back stack.
     * The "Time Spent" track pairs with timeEvent in initResources to record how long the overlay
     * was open.
     */
    public void dismiss() {
        if (getActivity() != null) {
            NKeyboardController.hideKeyboard(getActivity());
        }
        MixpanelAPI instance = MixpanelAPI.getInstance(getContext(), Properties.getInstance().getMixpanelKey());
        getFragmentManager().popBackStack();
        instance.track("Community Overlay - Time Spent");
    }

    public void setCommunityFilterClearListener(CommunityFilterClearListener mCommunityFilterClearListener) {
        this.mCommunityFilterClearListener = mCommunityFilterClearListener;
    }

    public void setCommunityFilterChanged(CommunityJoinedAdapter.CommunityFilterChangedListener communityFilterChangedListener) {
    }

    /**
     * Only ever shows the joined tab; when the joined list is empty, the tab's visibility is left
     * as it is.
     */
    public void toggleJoinedList() {
        if(joinedAdapter.getCount() > 0){
            joinedBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the joined tab and switches to the discover page through its button, as initResources
     * does for an empty joined list.
     */
    public void hideEmptyJoinedList() {
        joinedBtn.setVisibility(View.GONE);
        discoverBtn.callOnClick();
    }
}
