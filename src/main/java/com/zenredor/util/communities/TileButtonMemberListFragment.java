/*
 * Shows the members of one community as a paged list with a search box, loading pages through
 * Retrofit calls keyed by mCommunityId. Unfiltered pages are counted by mCurrentPageNumber and
 * search pages by mSearchPageNumber. Which of the two the infinite-scroll callback advances
 * depends on whether mLastSearchedText is empty. attendees keeps the unfiltered first page so
 * clearing the search can restore it, while searchResults holds the current search hits. Typing is
 * debounced through a Timer before searchAttendees runs. Tapping a row fetches that user and opens
 * a profile dialog.
 */
package com.zenredor.util.communities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.base.BaseFragment;
import com.zenredor.util.InfiniteScrollListener;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.widgets.edgeeffect.NEdgeEffectListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TileButtonMemberListFragment extends BaseFragment {
    private NEdgeEffectListView mAttendeeListLv;
    private TileButtonMemberListAdapter mAdapter;
    private LinearLayout mBackArrowLl;
    /**
     * Current search hits; replaced by a new search and appended to by later search pages.
     */
    ArrayList<User> searchResults = new ArrayList<>();
    /**
     * Filled only by the first unfiltered request and cloned back into searchResults when the
     * search text is emptied.
     */
    ArrayList<User> attendees = new ArrayList<>();
    private ImageView loadingEdgeIv;
    private EditText mSearchEt;
    private Animation pulse;
    private TextView mTitleTv;
    private int mCommunityId;
    private String mURL;
    /**
     * Last unfiltered page requested; loadMore increments it before each request.
     */
    private int mCurrentPageNumber;
    /**
     * Last search page requested; it is reset to 0 on each edit so the next search starts at page
     * 1.
     */
    private int mSearchPageNumber;
    /**
     * Non-empty text switches loadMore from unfiltered paging to search paging. It is set only by
     * the debounced text watcher.
     */
    private String mLastSearchedText = "";
    private Container community;
    private FrameLayout mAnimationFl;

    @Override
    public void initResources(View pView) {
        // The first unfiltered request below uses page 1, and loadMore then asks for 2, 3 and so
        // on. Search starts at 0 because searchAttendees increments the counter before requesting.
        mCurrentPageNumber = 1;
        mSearchPageNumber = 0;
        // Arguments must be set; without a community_id key, mCommunityId keeps its default 0.
        Bundle args = getArguments();
        if (args.get("community_id") != null) {
            mCommunityId = args.getInt("community_id");
        }

        mTitleTv = (TextView) pView.findViewById(R.id.toolbar_title);
        mBackArrowLl = (LinearLayout) pView.findViewById(R.id.toolbar_back_arrow_ll);
        mAttendeeListLv = (NEdgeEffectListView) pView.findViewById(R.id.attendee_list_lv);
        mSearchEt = (EditText) pView.findViewById(R.id.attendee_list_search_et);
        loadingEdgeIv = (ImageView) pView.findViewById(R.id.activity_main_loading_edge_iv);
        mAnimationFl = (FrameLayout) pView.findViewById(R.id.loading_animation_fl);
        pulse = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
        // Progress stays up until the community request or the first members request answers; each
        // hides it on a response or a failure.
        setProgressVisible(true);

        mTitleTv.setText(App.data.getTranslation().attendeeListTitle);
        NFontContainer.setFont(App.latoBold, mTitleTv);
        mBackArrowLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainFragmentActivity().popBackStack();
            }
        });

        mAdapter = new TileButtonMemberListAdapter(getActivity());
        mAttendeeListLv.setAdapter(mAdapter);

        // Only stores the fetched community in the community field; the list itself is filled by
        // the separate members request below.
        RetrofitApi.getInstance().getApiInterface().getContainerJoined(mCommunityId).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                setProgressVisible(false);
                if(!response.isSuccessful()) { NLog.e("", response.message()); return; }
                community = response.body().data;
            }

            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                setProgressVisible(false);
            }
        });

        mAttendeeListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's user id comes from the adapter at the tapped position, and the request
                // goes to the app's current container rather than mCommunityId.
                RetrofitApi.getInstance().getApiInterface().getUser(App.getCurrentContainerId(), mAdapter.getItem(position).getId()).enqueue(new Callback<BaseThingModel>() {
                    @Override
                    public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                        if(!response.isSuccessful()) { NLog.e("", response.message()); return; }
                        NKeyboardController.hideKeyboard(getActivity());
                        MainFragmentActivity.showProfileDialog(response.body().data);
                    }

                    @Override
                    public void onFailure(Call<BaseThingModel> call, Throwable t) {
                    }
                });
            }
        });

        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    NKeyboardController.hideKeyboard(getActivity());
                    // Resetting to 0 makes searchAttendees request page 1 and replace the results,
                    // not add to them.
                    mSearchPageNumber = 0;
                    searchAttendees(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSearchPageNumber = 0;
            }

            // One Timer per watcher; each non-empty edit replaces it. Typing "a", "ab", "abc"
            // within 400 ms each therefore sends a single search for "abc".
            private Timer timer = new Timer();
            private final long DELAY = 400; // milliseconds

            @Override
            public void afterTextChanged(final Editable s) {
                mSearchPageNumber = 0;
                // Empty or blank text leaves search mode at once. It restores a clone of the first
                // page, so later appends to searchResults don't change attendees. The unfiltered
                // counter is reset so the next load-more asks for page 2.
                if(s.toString().trim().length() == 0) {
                    mCurrentPageNumber = 1;
                    searchResults = (ArrayList<User>) attendees.clone();
                    mLastSearchedText = "";
                    mAdapter.setList(searchResults);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A cancelled java.util.Timer can't schedule again, so a new one is created
                    // after cancelling the pending search.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer's background thread; searchAttendees only
                                    // enqueues the call, so mLastSearchedText is set right after
                                    // the request is queued.
                                    searchAttendees(s.toString().trim());
                                    mLastSearchedText = s.toString().trim();
                                }
                            },
                            DELAY
                    );
                }
            }
        });

        mAttendeeListLv.setOnScrollListener(new InfiniteScrollListener(20) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                // In search mode, scrolling fetches the next search page for the last debounced
                // text and appends it to searchResults. Otherwise the next unfiltered page is
                // handed to the adapter's addItems.
                if(mLastSearchedText != null && !mLastSearchedText.equals("")) {
                    mSearchPageNumber++;
                    RetrofitApi.getInstance().getApiInterface().getContainerMembers(mCommunityId, mLastSearchedText, mSearchPageNumber).enqueue(new Callback<BaseArrayModel<User>>() {
                        @Override
                        public void onResponse(Call<BaseArrayModel<User>> call, Response<BaseArrayModel<User>> response) {
                            if(!response.isSuccessful()) { NLog.e("", response.message()); return; }
                            if(response.body().data != null) {
                                searchResults.addAll(response.body().data);
                                mAdapter.setList(searchResults);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseArrayModel<User>> call, Throwable t) {
                        }
                    });
                } else {
                    mCurrentPageNumber++;
                    // Unfiltered pages go through addItems rather than setList, so the rows
                    // already shown stay and the new page follows them.
                    RetrofitApi.getInstance().getApiInterface().getContainerMembers(mCommunityId, mCurrentPageNumber).enqueue(new Callback<BaseArrayModel<User>>() {
                        @Override
                        public void onResponse(Call<BaseArrayModel<User>> call, Response<BaseArrayModel<User>> response) {
                            if(!response.isSuccessful()) { NLog.e("", response.message()); return; }
                            if(response.body().data != null) {
                                mAdapter.addItems(response.body().data);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseArrayModel<User>> call, Throwable t) {
                        }
                    });
                }
            }
        });

        // First unfiltered page; attendees keeps it as the list restored when the search text is
        // cleared. Progress is hidden on every response and on a failure.
        RetrofitApi.getInstance().getApiInterface().getContainerMembers(mCommunityId, mCurrentPageNumber).enqueue(new Callback<BaseArrayModel<User>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<User>> call, Response<BaseArrayModel<User>> response) {
                setProgressVisible(false);
                if(!response.isSuccessful()) { NLog.e("", response.message()); return; }
                if(response.body().data != null) {
                    attendees.addAll(response.body().data);
                    mAdapter.setList(attendees);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<User>> call, Throwable t) {
                setProgressVisible(false);
            }
        });
    }

    /**
     * Increments the search page before requesting, so after a reset the first call asks for page
     * 1. A successful response replaces searchResults with the returned page.
     */
    private void searchAttendees(String pText) {
        mSearchPageNumber++;
        RetrofitApi.getInstance().getApiInterface().getContainerMembers(mCommunityId, pText, mSearchPageNumber).enqueue(new Callback<BaseArrayModel<User>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<User>> call, Response<BaseArrayModel<User>> response) {
                if(!response.isSuccessful()) { NLog.e("", response.message()); return; }
                // Clearing happens before the null check, so a response with null data empties
                // searchResults without refreshing the adapter.
                searchResults.clear();
                if(response.body().data != null) {
                    searchResults.addAll(response.body().data);
                    mAdapter.setList(searchResults);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<User>> call, Throwable t) {
            }
        });
    }

    @Override
    public void setFragment() {
    }

    @Override
    public int getLayoutResource() {
        return R.layout.tilebutton_listview_fragment;
    }

    /**
     * Small util method to make progress view visible or not.
     * @param pProgressVisible if progress container view should be visible or not
     */
    private void setProgressVisible(boolean pProgressVisible) {
        if(pProgressVisible) {
            mAnimationFl.setVisibility(View.VISIBLE);
            loadingEdgeIv.startAnimation(pulse);
            mAttendeeListLv.setVisibility(View.GONE);
        } else {
            mAnimationFl.setVisibility(View.GONE);
            loadingEdgeIv.clearAnimation();
            mAttendeeListLv.setVisibility(View.VISIBLE);
        }
    }
}
