/*
 * Serves venue content, venue metadata and venue lists from a local VenueDao. It goes to the
 * remote VenueApi when the cache has nothing or a refresh is forced. Both sources come from the
 * CachingPellatroApi that the factory returns for the configuration.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.util.List;

public class MapDataSource {

    private VenueDao cache;
    private VenueApi remoteApi;

    public MapDataSource(PellatroConfiguration pellatroConfiguration) {
        // PellatroApiFactory.getApi only ever creates CachingPellatroApi, so this cast holds.
        CachingPellatroApi pellatroApi = (CachingPellatroApi) PellatroApiFactory.getApi(pellatroConfiguration);
        this.cache = pellatroApi.getCache();
        // The remote side is whatever getDirectionService returns.
        this.remoteApi = pellatroApi.getDirectionService();
    }

    public void getVenueContent(@NonNull String venueId, @NonNull String language, @NonNull Double floor, boolean withTileUrl, boolean forceRefresh, @NonNull final GeoJsonApiCallback<VenueContentResponse> geoJsonApiCallback) {
        VenueContentResponse venueContentResponse = cache.getVenueContent(venueId, language, floor);

        // A cache miss (null) or forceRefresh sends the request to the remote API, which answers
        // through the same callback. Otherwise the cached content is delivered at once, on the
        // calling thread.
        if (venueContentResponse == null || forceRefresh) {
            remoteApi.getVenueContent(venueId, language, floor, withTileUrl, geoJsonApiCallback);
        } else {
            geoJsonApiCallback.onSuccess(venueContentResponse);
        }
    }

    public void getVenueMetadata(@NonNull String venueId, boolean withTileUrl, boolean forceRefresh, @NonNull final GeoJsonApiCallback<VenueMetadataResponse> geoJsonApiCallback) {
        VenueMetadataResponse venueMetadataResponse = cache.getVenueMetadata(venueId);

        if (venueMetadataResponse == null || forceRefresh) {
            remoteApi.getVenueMetadata(venueId, withTileUrl, geoJsonApiCallback);
        } else {
            geoJsonApiCallback.onSuccess(venueMetadataResponse);
        }
    }

    public void getVenuesGeojson(@NonNull ApiFilter apiFilter, boolean withTileUrl, boolean forceRefresh, @NonNull final GeoJsonApiCallback<VenuesResponse> geoJsonApiCallback) {
        List<Venue> venues = cache.getVenues(apiFilter);
        // Unlike the other two methods, this one always queries the remote API. A non-empty cached
        // list is delivered first when no refresh is forced, so the callback can fire twice:
        // cached venues, then the remote result. An empty cached list counts as a miss.
        if (venues != null && venues.size() > 0 && !forceRefresh) {
            geoJsonApiCallback.onSuccess(new VenuesResponse(venues));
        }
        remoteApi.getVenues(apiFilter, withTileUrl, geoJsonApiCallback);
    }
}
