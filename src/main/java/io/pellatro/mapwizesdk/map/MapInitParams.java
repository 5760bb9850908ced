package io.pellatro.mapwizesdk.map;

import androidx.annotation.NonNull;

import io.pellatro.mapwizesdk.api.ApiCallback;
import io.pellatro.mapwizesdk.api.ApiFilter;
import io.pellatro.mapwizesdk.api.PellatroApi;
import io.pellatro.mapwizesdk.api.Place;
import io.pellatro.mapwizesdk.api.Universe;
import io.pellatro.mapwizesdk.api.Venue;

import java.util.List;

/**
 * What the map starts with, resolved from its MapOptions: the place and venue to centre on, the
 * venues to show, and the preferred language, floor and universe.
 */
class MapInitParams {

    interface InitCallback {
        void onInitialized(@NonNull MapInitParams initParams);
    }

    Place place;
    Venue venue;
    ApiFilter venuesFilter;
    String language;
    Double floorNumber;
    Universe universe;

    /**
     * Fetches the place, then the venue, that the options centre on, and calls back on the thread
     * of the last answer. An id that can't be fetched leaves its field null, so the camera does not
     * go there. Centred on a place, the map opens on the place's floor unless the options name one.
     * A venue restriction narrows the venues to its venue; the filter holds one venue id, so a
     * restriction to several venues, or to an organization, shows them all.
     */
    static void load(@NonNull MapOptions options, @NonNull PellatroApi api, @NonNull InitCallback callback) {
        MapInitParams params = new MapInitParams();
        params.language = options.getLanguage();
        params.floorNumber = options.getFloor();
        params.universe = options.getUniverseId() != null ? new Universe(options.getUniverseId(), "") : null;
        List<String> venueIds = options.getRestrictContentToVenueIds();
        params.venuesFilter = new ApiFilter.Builder().venueId(venueIds != null && venueIds.size() == 1 ? venueIds.get(0) : null).build();

        if (options.getCenterOnPlaceId() == null) {
            params.loadVenue(options, api, callback);
            return;
        }
        api.getPlace(options.getCenterOnPlaceId(), new ApiCallback<Place>() {
            @Override
            public void onSuccess(@NonNull Place place) {
                params.place = place;
                if (params.floorNumber == null) {
                    params.floorNumber = place.getFloor();
                }
                params.loadVenue(options, api, callback);
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                params.loadVenue(options, api, callback);
            }
        });
    }

    private void loadVenue(MapOptions options, PellatroApi api, InitCallback callback) {
        if (options.getCenterOnVenueId() == null) {
            callback.onInitialized(this);
            return;
        }
        api.getVenue(options.getCenterOnVenueId(), new ApiCallback<Venue>() {
            @Override
            public void onSuccess(@NonNull Venue venue) {
                MapInitParams.this.venue = venue;
                callback.onInitialized(MapInitParams.this);
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onInitialized(MapInitParams.this);
            }
        });
    }
}
