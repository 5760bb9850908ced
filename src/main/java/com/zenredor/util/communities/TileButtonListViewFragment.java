/*
 * Lists items fetched page by page from the URL given in the fragment's "url" argument, with a
 * search box that switches the list to server-side search results. Two page counters are kept.
 * mCurrentPageNumber pages the unfiltered list starting at 1, and mSearchPageNumber pages search
 * results; it is reset to 0 and pre-incremented, so a new search asks for page 1.
 * mLastSearchedText decides which endpoint infinite scroll pages, and it lets search callbacks
 * drop responses for text no longer in the box. attendees holds the first unfiltered page, and
 * clearing the box shows a copy of it again. Tapping a row opens AttendeeSummaryActivity with that
 * row's title and summary.
 */
package com.zenredor.util.communities;

import android.content.Intent;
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
import com.zenredor.util.adapters.NListAdapter;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;

import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.widgets.edgeeffect.NEdgeEffectListView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TileButtonListViewFragment extends BaseFragment {

    public final static String TAG = TileButtonListViewFragment.class.getName();

    /**
     * Stays null when there are no arguments or no "url" key, since Bundle.getString returns null
     * for a missing key.
     */
    private String mURL;
    private TextView mTitleTv;
    private LinearLayout mBackArrowLl;
    private EditText mSearchEt;
    private NListAdapter mAdapter;
    private NEdgeEffectListView mAttendeeListLv;

    private FrameLayout mAnimationFl;
    private ImageView loadingEdgeIv;
    private Animation pulse;

    /**
     * attendees is the unfiltered base list filled by the initial request. searchResults is what
     * the adapter shows while a search is active.
     */
    ArrayList<GenericModel> searchResults = new ArrayList<>();
    ArrayList<GenericModel> attendees = new ArrayList<>();

    /**
     * Example: the initial request loads page 1, so the first loadMore pre-increments to page 2.
     * The search counter starts at 0, so the first search asks for page 1.
     */
    private int mCurrentPageNumber;
    private int mSearchPageNumber;
    /**
     * An empty string means no active search, so loadMore pages the unfiltered endpoint.
     */
    private String mLastSearchedText = "";


    @Override
    public int getLayoutResource() {
        return R.layout.tilebutton_listview_fragment;
    }

    @Override
    public void initResources(View v) {
        Bundle extras = getArguments();
        if(extras != null) {
            mURL = extras.getString("url");
        }
        mTitleTv = (TextView) v.findViewById(R.id.toolbar_title);
        mBackArrowLl = (LinearLayout) v.findViewById(R.id.toolbar_back_arrow_ll);
        mAttendeeListLv = (NEdgeEffectListView) v.findViewById(R.id.attendee_list_lv);
        mSearchEt = (EditText) v.findViewById(R.id.attendee_list_search_et);

        loadingEdgeIv = (ImageView) v.findViewById(R.id.activity_main_loading_edge_iv);
        mAnimationFl = (FrameLayout) v.findViewById(R.id.loading_animation_fl);

        pulse = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
        // The loader covers the list until the initial request either responds or fails.
        setProgressVisible(true);

        mCurrentPageNumber = 1;
        mSearchPageNumber = 0;
        mTitleTv.setText(App.data.getTranslation().attendeeListTitle);
        NFontContainer.setFont(App.latoBold, new TextView[]{mTitleTv});

        mBackArrowLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentActivity.getInstance().popBackStack();
            }
        });

        mAdapter = new NListAdapter(getContext());
        mAttendeeListLv.setAdapter(mAdapter);
        mAttendeeListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the tapped row's summary and title under the keys "summary" and "title".
                Intent intent = new Intent(getContext(), AttendeeSummaryActivity.class);
                Bundle b = new Bundle();
                b.putString("summary", mAdapter.getItem(i).getSummary());
                b.putString("title", mAdapter.getItem(i).getTitle());
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed; other actions return false and
                // keep their default handling. The search restarts at page 1. Its result is
                // accepted only if the text matches mLastSearchedText, which afterTextChanged
                // already set to the same trimmed text on the last edit.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    NKeyboardController.hideKeyboard(getActivity());
                    mSearchPageNumber = 0;
                    searchAttendees(textView.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit resets the search page, so the request sent from afterTextChanged
                // asks for page 1.
                mSearchPageNumber = 0;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text that trims to empty ends the search. The page counter returns to 1, and a
                // shallow clone of attendees becomes searchResults, so later appends during a
                // search do not alter attendees. Clearing mLastSearchedText makes scrolling page
                // the unfiltered endpoint again.
                if (editable.toString().trim().length() == 0) {
                    mCurrentPageNumber = 1;
                    searchResults = (ArrayList<GenericModel>) attendees.clone();
                    mLastSearchedText = "";
                    mAdapter.setList(searchResults);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The request is sent before mLastSearchedText is updated, but its callback
                    // runs later on the main thread, when the new value is in place. Example:
                    // typing "a" then "ab" sends two requests, and the response for "a" is dropped
                    // because the last text is "ab".
                    searchAttendees(editable.toString().trim());
                    mLastSearchedText = editable.toString().trim();
                }
            }
        });



        // loadMore picks the endpoint by whether a search text is active. Search pages are
        // appended to searchResults; unfiltered pages go to the adapter's addItems.
        mAttendeeListLv.setOnScrollListener(new InfiniteScrollListener(20) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                if (mLastSearchedText != null && !mLastSearchedText.equals("")) {
                    // The counter is incremented before sending, so the second scroll-triggered
                    // load during a search asks for page 2.
                    RetrofitApi.getInstance().getApiInterface().getGenericSearchUrl(mURL, ++mSearchPageNumber, mLastSearchedText).enqueue(new Callback<BaseArrayModel<GenericModel>>() {
                        @Override
                        public void onResponse(Call<BaseArrayModel<GenericModel>> call, Response<BaseArrayModel<GenericModel>> response) {
                            if (!response.isSuccessful()) {
                                NLog.e(TileButtonListViewFragment.class.getSimpleName(), response.message());
                                return;
                            }
                            if (response.body().data != null) {
                                searchResults.addAll(response.body().data);
                                if (searchResults != null) {
                                    mAdapter.setList(searchResults);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseArrayModel<GenericModel>> call, Throwable t) {
                            NLog.t(t.getMessage());
                        }
                    });
                } else {
                    // Pre-incrementing here makes the first scroll load page 2, since page 1 came
                    // from the initial request.
                    RetrofitApi.getInstance().getApiInterface().getGenericUrl(mURL, ++mCurrentPageNumber).enqueue(new Callback<BaseArrayModel<GenericModel>>() {
                        @Override
                        public void onResponse(Call<BaseArrayModel<GenericModel>> call, Response<BaseArrayModel<GenericModel>> response) {
                            if (!response.isSuccessful()) {
                                NLog.e(TileButtonListViewFragment.class.getSimpleName(), response.message());
                                return;
                            }
                            if (response.body().data != null) {
                                mAdapter.addItems(response.body().data);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseArrayModel<GenericModel>> call, Throwable t) {
                            NLog.e(TAG, t.getMessage());
                        }
                    });
                }
            }
        });

        // Loads the first unfiltered page. On success the items go into attendees, which also
        // serves as the base list restored when the search box is cleared.
        RetrofitApi.getInstance().getApiInterface().getGenericUrl(mURL, mCurrentPageNumber).enqueue(new Callback<BaseArrayModel<GenericModel>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<GenericModel>> call, Response<BaseArrayModel<GenericModel>> response) {
                setProgressVisible(false);
                if (!response.isSuccessful()) {
                    NLog.e(TileButtonListViewFragment.class.getSimpleName(), response.message());
                    return;
                }
                // The loading indicator is hidden on every response and on a failure, so the list
                // is shown even when no data arrived.
                if (response.body().data != null) {
                    attendees.addAll(response.body().data);
                    mAdapter.setList(attendees);
                    mAdapter.notifyDataSetChanged();
                    setProgressVisible(false);
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<GenericModel>> call, Throwable t) {
                NLog.e(TAG, t.getMessage());
                setProgressVisible(false);
            }
        });


    }

    /**
     * Each call asks for the next search page, with the counter pre-incremented. Results for text
     * other than mLastSearchedText are discarded. A successful response replaces the shown
     * results, and a failure for the current text empties the list and resets paging.
     */
    private void searchAttendees(final String searchString) {
        RetrofitApi.getInstance().getApiInterface().getGenericSearchUrl(mURL, ++mSearchPageNumber, searchString).enqueue(new Callback<BaseArrayModel<GenericModel>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<GenericModel>> call, Response<BaseArrayModel<GenericModel>> response) {
                // Drops out-of-order responses from earlier keystrokes, so an older, slower
                // request cannot overwrite newer results.
                if (!searchString.equals(mLastSearchedText)) {
                    return;
                }
                if (!response.isSuccessful()) {
                    NLog.e("ERROR", response.message());
                    return;
                } else {
                    if (response.body().data != null) {
                        searchResults.clear();
                        searchResults.addAll(response.body().data);
                        if (searchResults != null) {
                            mAdapter.setList(searchResults);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<GenericModel>> call, Throwable t) {
                NLog.e(TAG, t.getMessage());
                // Only a failure for the text still in the box clears the list; failures of stale
                // requests are just logged.
                if (searchString.equals(mLastSearchedText)) {
                    mSearchPageNumber = 0;
                    searchResults.clear();
                    mAdapter.setList(searchResults);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void setFragment() {

    }

    /**
     * Shows either the pulsing loader or the list, never both. The pulse animation is started or
     * cleared along with the loader.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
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
