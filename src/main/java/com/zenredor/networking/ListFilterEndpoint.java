/*
 * Loads the filters and facets available for a list type in the current container and runs a
 * filtered search, reporting results through the default EventBus. Both loaders store the returned
 * list in App.data and then post a loaded event carrying the container id and list type. The
 * search builds its URL by hand from the search text and the filter and facet selections held in
 * App.data, then posts the results. All three methods return with no request and no event when
 * App.data has no container.
 */
package com.zenredor.networking;

import android.net.Uri;

import com.zenredor.App;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.filters.AvailableFacetsLoadedEvent;
import com.zenredor.eventbus.filters.AvailableFiltersLoadedEvent;
import com.zenredor.eventbus.filters.FilteredSearchCompleteEvent;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.AvailableFilter;
import com.zenredor.util.retrofit.models.AvailableFilterFacet;
import com.zenredor.util.retrofit.models.BaseArrayModel;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListFilterEndpoint {

    public static final String TAG_GET_FILTERS = "TAG_GET_FILTERS";
    public static final String TAG_GET_FACETS = "TAG_GET_FACETS";

    private static ListFilterEndpoint instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ListFilterEndpoint getInstance() {
        if (instance == null) {
            instance = new ListFilterEndpoint();
        }
        return instance;
    }

    private ListFilterEndpoint() {
    }

    /// FILTERS AND FACETS FOR LISTS
    public void getAvailableFilters(String listTypeId) {
        if (App.data.getContainer() == null) return;

        // The id is captured before the request, so the loaded event reports the container that
        // was asked for even if App.data's container changes before the response arrives.
        final int eventId = App.data.getContainer().getId();
        RetrofitApi.getInstance().getApiInterface().getAvailableFilters(eventId, listTypeId).enqueue(new Callback<BaseArrayModel<AvailableFilter>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<AvailableFilter>> call, Response<BaseArrayModel<AvailableFilter>> response) {
                // Only HTTP 200 with non-null data counts as success. Since isSuccessful is true
                // for any 200, the data null check decides the inner branch; other codes,
                // including other 2xx ones, post the tagged failure.
                if (response.code() == 200) {
                    if (response.isSuccessful() && response.body().data != null) {
                        // The cache is updated before the event, so subscribers reading App.data
                        // see the same list the event carries.
                        App.data.setAvailableFilters(response.body().data);
                        EventBus.getDefault().post(new AvailableFiltersLoadedEvent(eventId, listTypeId, response.body().data));
                    } else {
                        EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_FILTERS));
                    }
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_FILTERS));
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<AvailableFilter>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_FILTERS));
            }
        });
    }

    public void getAvailableFacets(String listTypeId) {
        if (App.data.getContainer() == null) return;

        final int eventId = App.data.getContainer().getId();
        RetrofitApi.getInstance().getApiInterface().getAvailableFacets(eventId, listTypeId).enqueue(new Callback<BaseArrayModel<AvailableFilterFacet>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<AvailableFilterFacet>> call, Response<BaseArrayModel<AvailableFilterFacet>> response) {
                // Applies the same success rules as the filter loader: HTTP 200 with non-null data
                // is cached and then posted.
                if (response.code() == 200) {
                    if (response.isSuccessful() && response.body().data != null) {
                        App.data.setAvailableFacets(response.body().data);
                        EventBus.getDefault().post(new AvailableFacetsLoadedEvent(eventId, listTypeId, response.body().data));
                    } else {
                        EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_FACETS));
                    }
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_FACETS));
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<AvailableFilterFacet>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_FACETS));
            }
        });
    }

    public void doSearchAndFilters(String typeId, String search, int page) {
        if (App.data.getContainer() == null) return;

        App.data.getContainer().getId();

        // The URL is assembled as a string against API_BASEURL and later handed to Retrofit as the
        // full request URL.
        String currentUrl = RetrofitApi.API_BASEURL;
        StringBuilder b = new StringBuilder();
        b.append(currentUrl);
        b.append("container/");
        b.append(String.valueOf(App.data.getContainer().getId()));
        b.append("/search?");
        b.append("search=");
        // The search text is trimmed and percent-encoded, so " jazz bar " becomes "jazz%20bar".
        b.append(Uri.encode(search.trim()));
        b.append("&");

        StringBuilder filterB = new StringBuilder();
        StringBuilder facetB = new StringBuilder();

        int filterCount = 0;
        for (AvailableFilter filter : App.data.getSelectedListFilters()) {
            // Filters with no selected values are skipped and do not raise filterCount, so
            // separators are written only between filters that are actually included.
            if (App.data.getSelectedListFilterValues(filter).isEmpty()) continue;
            if (filterCount > 0) {
                // The separator goes before each filter after the first, because the first
                // "filters=" is appended later, when filterB is copied into the URL.
                filterB.append("&filters=");
            }
            filterB.append(filter.getSearchFilterKey());
            filterB.append(":");
            for (AvailableFilter.FilterValue value : App.data.getSelectedListFilterValues(filter)) {
                // Each value is trimmed, encoded and followed by "|"; key "tag" with values "A"
                // and "B C" gives "tag:A|B%20C|" before the trailing pipe is removed.
                filterB.append(Uri.encode(value.getValue().trim()));
                filterB.append("|");
            }
            // Removes the trailing "|" of the last value; the empty check above guarantees a value
            // was appended first, so the ":" is never removed.
            filterB.delete(filterB.length() - 1, filterB.length());
            filterCount++;
        }

        int facetCount = 0;
        for (AvailableFilterFacet facet : App.data.getSelectedListFacets()) {
            if (App.data.getSelectedListFacetValues(facet).isEmpty()) continue;
            if (facetCount > 0) {
                facetB.append("&facets=");
            }
            // Facets are joined with the same rules as filters, but use the facet name as the key
            // and "&facets=" as the separator.
            facetB.append(facet.getFacet());
            facetB.append(":");
            for (AvailableFilter.FilterValue value : App.data.getSelectedListFacetValues(facet)) {
                facetB.append(Uri.encode(value.getValue().trim()));
                facetB.append("|");
            }
            facetB.delete(facetB.length() - 1, facetB.length());
            facetCount++;
        }

        // Both parameters are written even when empty. For container 12, search "jazz", filter
        // "tag:A", no facets, type "3" and page 2, the query is
        // "container/12/search?search=jazz&filters=tag:A&facets=&type_id=3&page=2".
        b.append("filters=");
        b.append(filterB.toString());
        b.append("&facets=");
        b.append(facetB.toString());
        b.append("&type_id=");
        b.append(typeId);
        b.append("&page=");
        b.append(page);

        // The hand-built string is parsed by OkHttp's HttpUrl and then passed on as the request
        // URL.
        RetrofitApi.getInstance().getApiInterface().doFiltersAndSearchUrl(HttpUrl.parse(b.toString()).toString()).enqueue(new Callback<BaseArrayModel<GenericModel>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<GenericModel>> call, Response<BaseArrayModel<GenericModel>> response) {
                // Results are posted as FilteredSearchCompleteEvent; failures here are tagged
                // TAG_GET_FACETS, the same tag the facet loader uses.
                if (response.code() == 200) {
                    if (response.isSuccessful() && response.body().data != null) {
                        EventBus.getDefault().post(new FilteredSearchCompleteEvent(response.body().data));
                    } else {
                        EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_FACETS));
                    }
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_FACETS));
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<GenericModel>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_FACETS));
            }
        });
    }
}
