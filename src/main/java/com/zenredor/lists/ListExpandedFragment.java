/*
 * Shows a paged list of items loaded from a URL passed in the fragment arguments, with a toolbar
 * search field, a search-and-filter bar and sticky section headers. initResources wires the views,
 * the adapter and the scroll listener, then requests the premium items. Each outcome of that
 * request goes on to load the first page of the plain list, which is cached in App.data under the
 * url. Three sources feed the one adapter: the plain list, the toolbar search (getOldSearchData
 * with searchPage) and the filtered search through ListFilterEndpoint, whose answers arrive as
 * event-bus events. page, listEmpty and pageLoading are shared by all three sources and are reset
 * whenever a new result set begins.
 */
package com.zenredor.lists;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.action.ActionDoListFilterEvent;
import com.zenredor.eventbus.action.ActionHideKeyboard;
import com.zenredor.eventbus.action.ActionListSearchEvent;
import com.zenredor.eventbus.filters.AvailableFacetsLoadedEvent;
import com.zenredor.eventbus.filters.AvailableFiltersLoadedEvent;
import com.zenredor.eventbus.filters.FilteredSearchCompleteEvent;
import com.zenredor.exhibitors.ExhibitorFragment;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.fragments.EventFilterFragment;
import com.zenredor.fragments.ListFilterFragment;
import com.zenredor.networking.ListFilterEndpoint;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.ui.SearchAndFilterView;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The search-and-filter bar reports its filter, clear and cancel actions through the listener
 * methods at the end of the class; onSearchClick does nothing.
 */
public class ListExpandedFragment extends BaseFragmentNew implements SearchAndFilterView.SearchAndFilterListener {
    public final static String TAG = ListExpandedFragment.class.getName();


    @Override
    public int getLayoutResource() {
        return R.layout.fragment_list_expanded;
    }

    @Override
    public void setFragment() {

    }

    @Bind(R.id.toolbar_back_arrow_container)
    LinearLayout toolbarBackArrowLl;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.search_et)
    EditText searchEt;
    @Bind(R.id.activity_main_loading_edge_iv)
    ImageView activityMainLoadingEdgeIv;
    @Bind(R.id.activity_main_loading_dot_iv)
    ImageView activityMainLoadingDotIv;
    @Bind(R.id.loading_animation_fl)
    FrameLayout loadingAnimationFl;
    @Bind(R.id.attendee_list_rv)
    RecyclerView listExpandedRv;
    @Bind(R.id.attendee_list_pb)
    ProgressBar listExpandPb;
    @Bind(R.id.search_pb)
    ProgressBar listSearchPb;
    @Bind(R.id.search_clear_button)
    ImageButton searchClearButton;
    @Bind(R.id.search_and_filter_view)
    SearchAndFilterView searchAndFilterView;

    /**
     * The scroll listener reads the layout manager's counts to decide when the last item is on
     * screen.
     */
    public ListExpandedAdapter listExpandedAdapter;
    public LinearLayoutManager mLayoutManager;
    private String title;
    private Animation pulse;
    /**
     * The url is the key for the cached lists in App.data and the base for the featured and search
     * URLs; layout picks the row style and what a tap opens.
     */
    public String url = "";
    public String layout = "";
    /**
     * page drives the plain list and the filtered search, and searchPage drives the toolbar
     * search. A scroll to the bottom raises both at once.
     */
    public int page = 1;
    public int searchPage = 1;

    private StickyRecyclerHeadersDecoration headersDecor;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    public String searchText = "";
    /**
     * Set once a page comes back empty. While it is true, scrolling to the bottom requests no more
     * pages. A new or cleared search and a changed filter clear it.
     */
    private boolean listEmpty = false;
    /**
     * True from a scroll's page request until an answer or a failure arrives, so that scrolling on
     * meanwhile requests no other page.
     */
    private boolean pageLoading = false;
    /**
     * Reset to 0 before each premium request and set to the size of a successful answer.
     */
    private int loadedPremiumItemsCount;

    /**
     * Accumulates the toolbar-search and filtered-search results. The adapter shows them without
     * premium items.
     */
    private List<GenericModel> searchResultsList = new ArrayList<>();
    /**
     * Taken from the url's type_id parameter. When it is empty, no filters are requested.
     */
    private String listTypeId;

    @Override
    public void initResources(View v) {
        // Binding must come first because every following step uses the bound views.
        ButterKnife.bind(this, v);

        // The arguments must carry url, layout and name; these fix the fragment's data source for
        // its whole life.
        url = getArguments().getString("url");
        layout = getArguments().getString("layout");
        title = getArguments().getString("name");
        page = 1;
        listTypeId = extractTypeId();

        // Filter selections are held in shared App.data, so they are cleared to keep an earlier
        // list's choices from applying here.
        App.data.clearSelectedListFilters();


        toolbarTitle.setText(TextUtils.isEmpty(title) ? App.data.getTranslation().attendeeListTitle : title);

        pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
        activityMainLoadingEdgeIv.setVisibility(View.VISIBLE);
        activityMainLoadingEdgeIv.startAnimation(pulse);

        NFontContainer.setFont(App.latoBold, toolbarTitle);

        // The text is read when the runnable runs, not when it is posted, so a delayed search uses
        // the latest text.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                searchText = searchEt.getText().toString();
                searchData();
            }
        };
        searchHandler = new Handler();

        searchEt.setHint(App.data.getTranslation().exhibitorListSearchForName);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchClearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);

                // Every keystroke cancels the pending search, so only a pause of 1000 ms with at
                // least 3 characters starts a request. One or two characters cancel without
                // searching, and clearing the field reloads the plain list from its first page at
                // once.
                if (searchHandler != null)
                    searchHandler.removeCallbacks(searchRunnable);

                // Example: typing "ca" posts nothing, and "cat" posts a search for 1000 ms later.
                // Typing "cats" within that second cancels it and posts a new one.
                if (s.toString().length() >= 3) {
                    searchHandler.postDelayed(searchRunnable, 1000);
                } else if (s.toString().length() == 0) {
                    // This runs at once with an empty field: searchText becomes "" and searchData
                    // reloads page 1 of the plain list.
                    searchRunnable.run();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The adapter starts with the list cached under this url, so items loaded earlier appear
        // before any answer arrives.
        listExpandedAdapter = new ListExpandedAdapter(getActivity(), App.data.getThingsList(url), layout, new ListExpandedAdapter.OnListExpandedAdapterListener() {
            @Override
            public void onItemPressed(int position) {
                // A layout other than the three named here does nothing on a tap.
                if (layout.equalsIgnoreCase("exhibitor_list")) {
                    ExhibitorFragment fragment = new ExhibitorFragment();
                    Bundle b = new Bundle();
                    b.putLong("USER_ID", listExpandedAdapter.getItem(position).getmUserId());
                    b.putString("layout", layout);
                    b.putString("name", listExpandedAdapter.getItem(position).getmTopTextView());
                    b.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);
                    fragment.setArguments(b);
                    getMainFragmentActivity().addFragment(fragment, b, ExhibitorFragment.class.getName(), "Right", "Right");
                } else if (layout.equalsIgnoreCase("attendee_list") || layout.equalsIgnoreCase("product_list")) {
                    ThingPopupFragment fragment = new ThingPopupFragment();
                    Bundle b = new Bundle();

                    // The position is checked against the current item count before the item is
                    // read.
                    if (listExpandedAdapter.getItemCount() > position) {
                        b.putLong("USER_ID", listExpandedAdapter.getItem(position).getmUserId());
                        b.putString("layout", layout);
                        b.putString("name", listExpandedAdapter.getItem(position).getmTopTextView());
                        b.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", true);
                        b.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);
                        fragment.setArguments(b);
                        getMainFragmentActivity().addFragment(fragment, b, ThingPopupFragment.class.getName(), "Right", "Right");
                    }
                }
            }
        });
        listExpandedRv.setAdapter(listExpandedAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        listExpandedRv.setLayoutManager(mLayoutManager);

        // The decoration caches headers from the adapter, so every data change below also posts an
        // invalidation of the headers.
        headersDecor = new StickyRecyclerHeadersDecoration(listExpandedAdapter);
        listExpandedRv.addItemDecoration(headersDecor);
        // Posted so the invalidation runs after the view has been laid out.
        listExpandedRv.post(new Runnable() {
            @Override
            public void run() {
                // Invalidate old header data
                listExpandedRv.invalidateItemDecorations();
                headersDecor.invalidateHeaders();
            }
        });


        listExpandedRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) { //check for scroll down
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Example: with 10 children on screen, the first visible at 40 and 50 items in
                    // all, 10 + 40 >= 50 requests the next page.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (!listEmpty && !pageLoading) {
                            pageLoading = true;
                            // Both counters go up whichever branch runs; only the counter the
                            // chosen request uses matters.
                            page++;
                            searchPage++;

                            // With filter text or selected filters the filtered search pages on
                            // with the current text. Otherwise a search from the toolbar field
                            // pages on, and without one the plain list.
                            if (searchAndFilterView.hasSearchText() || App.data.getTotalSelectedListFiltersCount() > 0)
                                doFilteredSearch(searchAndFilterView.getSearchText());
                            else if (searchText.length() > 0)
                                getOldSearchData();
                            else
                                getData();
                        }
                    }
                }
            }
        });

        // The plain list is loaded from the premium request's callback, so it is not started here.
        // getFilters runs independently of it.
        getFeaturedThingsData();
        getFilters();


        searchAndFilterView.setSearchAndFilterListener(this);
        searchAndFilterView.setOfflineFilter(false);
        searchAndFilterView.refreshFilterUI();
    }

    /**
     * When the url has no type id, no filters are requested and the progress indicator stays
     * hidden.
     */
    private void getFilters() {
        if (TextUtils.isEmpty(listTypeId))
            return;

        // The answer arrives as AvailableFiltersLoadedEvent. onFiltersLoaded then requests the
        // facets, and onFacetsLoaded hides the progress indicator this line shows.
        ListFilterEndpoint.getInstance().getAvailableFilters(listTypeId);
        searchAndFilterView.showProgress();
    }

    @Subscribe
    public void onFiltersLoaded(AvailableFiltersLoadedEvent e) {
        ListFilterEndpoint.getInstance().getAvailableFacets(listTypeId);
    }

    @Subscribe
    public void onHideKeyboardEvent(ActionHideKeyboard e) {
        hideKeyboard();
    }

    @Subscribe
    public void onFiltersChanged(ActionDoListFilterEvent e) {
        searchAndFilterView.refreshFilterUI();
        // A changed filter starts a new result set, so paging and the end of the list restart and
        // old results are dropped before the first page is appended.
        page = 1;
        listEmpty = false;
        searchResultsList.clear();
        doFilteredSearch(searchAndFilterView.getSearchText());
    }

    /**
     * Same reset as onFiltersChanged, but the text comes from the event instead of the bar.
     */
    @Subscribe
    public void onSearchAction(ActionListSearchEvent e) {
        page = 1;
        listEmpty = false;
        searchResultsList.clear();
        doFilteredSearch(e.getSearchText());
    }

    @Subscribe
    public void onFacetsLoaded(AvailableFacetsLoadedEvent e) {
        searchAndFilterView.hideProgress();
    }

    /**
     * Any failed call delivered here ends a pending page load, so the next scroll can retry, and
     * hides the filter bar.
     */
    @Subscribe
    public void onApiCallFailed(ApiCallFailedEvent e) {
        pageLoading = false;
        searchAndFilterView.setVisibility(View.GONE);
    }

    /**
     * Example: ".../list?type_id=7&page=2" gives start just after "?type_id=" and end at the first
     * "&", so the result is "7". Without any "&" the id runs to the end of the url.
     */
    private String extractTypeId() {
        if (TextUtils.isEmpty(url))
            return "";

        try {
            int startIndex = url.indexOf("?type_id=") + "?type_id=".length();
            int endIndex = url.indexOf("&") > 0 ? url.indexOf("&") : url.length();

            return url.substring(startIndex, endIndex);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    @Override
    public void onStop() {
        // The view is null once the fragment has been unbound, so the check keeps onStop from
        // dereferencing it.
        if (activityMainLoadingEdgeIv != null)
            activityMainLoadingEdgeIv.clearAnimation();

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A filtered page that arrived while stopped was never delivered, so scrolling no longer
        // waits for it.
        pageLoading = false;
        // Redraws the filter bar when the fragment comes back into view.
        searchAndFilterView.refreshFilterUI();
    }

    /**
     * Uses the shared page counter. The results come back as FilteredSearchCompleteEvent and are
     * appended in onFilteredSearchComplete.
     */
    public void doFilteredSearch(String searchTxt) {
        ListFilterEndpoint.getInstance().doSearchAndFilters(listTypeId, searchTxt, page);
    }

    @Subscribe
    public void onFilteredSearchComplete(FilteredSearchCompleteEvent e) {
        pageLoading = false;
        // Results are appended, so page 2 follows page 1. Callers that start a new result set
        // clear the list first.
        searchResultsList.addAll(e.getThings());
        // An empty second list means filtered results are shown without premium items.
        listExpandedAdapter.setArrayList(searchResultsList, new ArrayList<GenericModel>());
        listExpandedAdapter.notifyDataSetChanged();
        listExpandedRv.post(new Runnable() {
            @Override
            public void run() {
                // Invalidate old header data
                listExpandedRv.invalidateItemDecorations();
                headersDecor.invalidateHeaders();
            }
        });
    }

    /**
     * Requests the premium items: replaces 'registered/' -> 'registered/promoted/',
     * 'thing/detail' -> 'thing/promoted/detail' and adds '&promotion_level=premium' at the end
     */
    public void getFeaturedThingsData() {
        listExpandPb.setVisibility(View.VISIBLE);
        loadedPremiumItemsCount = 0;
        // Example: ".../registered/list?type_id=7" becomes
        // ".../registered/promoted/list?type_id=7&promotion_level=premium", requested with the
        // current page.
        RetrofitApi.getInstance()
                .getApiInterface()
                .getGenericUrl(
                        url
                                .replace("registered/", "registered/promoted/")
                                .replace("thing/detail", "thing/promoted/detail")
                                + "&promotion_level=premium",
                        page)
                .enqueue(new Callback<BaseArrayModel<GenericModel>>() {
                    @Override
                    public void onResponse(Call<BaseArrayModel<GenericModel>> call, Response<BaseArrayModel<GenericModel>> response) {
                        if (!response.isSuccessful()) {
                            NLog.e(TAG, response.message());
                            getData();
                            return;
                        }

                        // A successful answer replaces the cached premium items for this url
                        // instead of adding to them.
                        App.data.getFeaturedThingsList(url).clear();
                        App.data.getFeaturedThingsList(url).addAll(response.body().data);

                        loadedPremiumItemsCount = response.body().data.size();

                        // The plain list is requested only after the premium items are stored, so
                        // refreshList shows both together.
                        getData();
                    }

                    @Override
                    public void onFailure(Call<BaseArrayModel<GenericModel>> call, Throwable t) {
                        NLog.e(TAG, t.getMessage());
                        listExpandPb.setVisibility(View.GONE);
                        loadingAnimationFl.setVisibility(View.GONE);

                        // Offline, the cached list is shown at once with its premium items moved
                        // to the front.
                        if (t instanceof NoInternetException) {
                            listExpandedAdapter.setArrayList(
                                    processFeaturedItems(App.data.getThingsList(layout)),
                                    App.data.getFeaturedThingsList(layout)
                            );
                            listExpandedAdapter.notifyDataSetChanged();
                        }

                        // The plain list is still requested after the premium request fails.
                        getData();
                    }
                });
    }

    public void getData() {
        listExpandPb.setVisibility(View.VISIBLE);
        RetrofitApi.getInstance()
                .getApiInterface()
                .getGenericUrl(url, page)
                .enqueue(new Callback<BaseArrayModel<GenericModel>>() {
                    @Override
                    public void onResponse(Call<BaseArrayModel<GenericModel>> call, Response<BaseArrayModel<GenericModel>> response) {
                        // The load flag is cleared before the success check, so an error answer
                        // still lets the next scroll try again.
                        pageLoading = false;
                        // The views are null after unbinding, so a late answer skips hiding the
                        // indicators.
                        if (loadingAnimationFl != null) {
                            listExpandPb.setVisibility(View.GONE);
                            loadingAnimationFl.setVisibility(View.GONE);
                        }

                        if (!response.isSuccessful()) {
                            NLog.e(TAG, response.message());
                            return;
                        }

                        // An empty page stops further paging until a new search or filter resets
                        // listEmpty.
                        if (response.body().data.size() == 0)
                            listEmpty = true;

                        // Page 1 replaces the cached list; later pages are appended to it.
                        if (page == 1)
                            App.data.getThingsList(url).clear();

                        App.data.getThingsList(url).addAll(response.body().data);
                        refreshList();
                    }

                    @Override
                    public void onFailure(Call<BaseArrayModel<GenericModel>> call, Throwable t) {
                        pageLoading = false;
                        NLog.e(TAG, t.getMessage());
                        listExpandPb.setVisibility(View.GONE);
                        loadingAnimationFl.setVisibility(View.GONE);

                        // Offline, the list keeps showing what is cached for this url.
                        if (t instanceof NoInternetException) {
                            listExpandedAdapter.setArrayList(
                                    processFeaturedItems(App.data.getThingsList(url)),
                                    App.data.getFeaturedThingsList(url)
                            );
                            listExpandedAdapter.notifyDataSetChanged();
                        }

                    }
                });
    }

    /**
     * Shows the cached plain list and its premium items for this url, then posts a header refresh
     * as initResources does.
     */
    private void refreshList() {
        listExpandedAdapter.setArrayList(
                App.data.getThingsList(url),
                App.data.getFeaturedThingsList(url)
        );
        listExpandedAdapter.notifyDataSetChanged();

        listExpandedRv.post(new Runnable() {
            @Override
            public void run() {
                // Invalidate old header data
                listExpandedRv.invalidateItemDecorations();
                headersDecor.invalidateHeaders();
            }
        });
    }

    /**
     * Example: [A premium, B, C premium] gives [A, C, A, B, C]. The premium items come first,
     * followed by every item of the input, premium ones included.
     */
    private List<GenericModel> processFeaturedItems(List<GenericModel> list) {
        List<GenericModel> resultList = new ArrayList<>();

        // filter premium items
        for (GenericModel thing : list) {
            if (thing.isPromoted() && "premium".equals(thing.getPromotionLevel())) {
                resultList.add(thing);
            }
        }

        resultList.addAll(list);

        return resultList;
    }


    @OnClick(R.id.search_clear_button)
    public void clearSearch(View v) {
        // Clearing the field fires the TextWatcher with empty text, which reloads the plain list
        // from its first page at once.
        searchEt.getText().clear();
    }

    /**
     * Both page counters and the end of the list restart because a new search text starts a new
     * result set.
     */
    public void searchData() {

        page = 1;
        searchPage = 1;
        listEmpty = false;

        // Empty text returns to the plain list; other text starts page 1 of the toolbar search.
        if (searchText.length() == 0) {
            listExpandedAdapter.notifyDataSetChanged();
            getData();
        } else {
            getOldSearchData();
        }
    }

    /**
     * Both are created in initResources before the TextWatcher that uses them is added.
     */
    Handler searchHandler;
    Runnable searchRunnable;

    public void getOldSearchData() {

        // Example: url "x?type_id=7" and text "new york" give "x?type_id=7&search=new%20york". A
        // url without "?" gets "?search=" instead.
        String tempUrl = url.contains("?") ? url + "&search=" : url + "?search=";
        String searchUrl = tempUrl + searchText.replaceAll(" ", "%20");

        listSearchPb.setVisibility(View.VISIBLE);
        RetrofitApi.getInstance()
                .getApiInterface()
                .getGenericUrl(searchUrl, searchPage)
                .enqueue(new Callback<BaseArrayModel<GenericModel>>() {
                    @Override
                    public void onResponse(Call<BaseArrayModel<GenericModel>> call, Response<BaseArrayModel<GenericModel>> response) {
                        // Cleared before the success check so a failed page does not block further
                        // scrolling.
                        pageLoading = false;
                        if (!response.isSuccessful())
                            return;

                        if (listSearchPb != null) {
                            listSearchPb.setVisibility(View.GONE);
                            loadingAnimationFl.setVisibility(View.GONE);
                        }


                        // An empty result keeps the current list on screen and only stops paging.
                        // A non-empty one is added to the search results, which the first page
                        // starts anew.
                        if (response.body().data.size() == 0) {
                            listEmpty = true;

                        } else {
                            listEmpty = false;
                            // Page 1 of a search replaces the earlier results; later pages are
                            // appended to them.
                            if (searchPage == 1)
                                searchResultsList.clear();
                            searchResultsList.addAll(response.body().data);
                            listExpandedAdapter.setArrayList(searchResultsList, new ArrayList<GenericModel>());
                            listExpandedAdapter.notifyDataSetChanged();
                            headersDecor.invalidateHeaders();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseArrayModel<GenericModel>> call, Throwable t) {
                        pageLoading = false;
                        NLog.e(TAG, t.getMessage());
                        listSearchPb.setVisibility(View.GONE);
                        loadingAnimationFl.setVisibility(View.GONE);


                        // Offline, the cached plain list and its premium items are shown instead
                        // of search results.
                        if (t instanceof NoInternetException) {
                            listExpandedAdapter.setArrayList(
                                    App.data.getThingsList(url),
                                    App.data.getFeaturedThingsList(url)
                            );
                            listExpandedAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @OnClick(R.id.toolbar_back_arrow_container)
    public void onViewClicked() {
        // Leaves this list and then hides the keyboard that the search field may have opened.
        getMainFragmentActivity().popBackStack();
        getMainFragmentActivity().hideKeyboard();

    }

    @Override
    public void onSearchClick() {

    }

    @Override
    public void onFiltersClick() {
        // The filter screen opens from the bottom with an empty bundle; chosen filters come back
        // through ActionDoListFilterEvent.
        ListFilterFragment fragment = new ListFilterFragment();
        Bundle b = new Bundle();
        getMainFragmentActivity().addFragment(fragment, b, EventFilterFragment.class.getName(), "Bottom", "Bottom");
    }

    @Override
    public void onClearFilters() {
        // Selections are cleared before the bar is redrawn, so the bar shows no active filters.
        App.data.clearSelectedListFilters();
        searchAndFilterView.refreshFilterUI();
        // Shows the cached plain list again at once. As page went on in the filtered results, the
        // list (or a search from the toolbar field) is then loaded again from its first page.
        refreshList();
        searchData();
    }

    @Override
    public void onSearchCancel() {
        // Hides the keyboard before returning to the plain list.
        hideKeyboard();
        // As in onClearFilters, the list is then loaded again from its first page.
        refreshList();
        searchData();
    }
}
