package io.pellatro.mapwizesdk.map;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;

import io.pellatro.mapwizesdk.api.ApiCallback;
import io.pellatro.mapwizesdk.api.PellatroApi;
import io.pellatro.mapwizesdk.api.Venue;

/**
 * A preview of a venue containing the minimal amount of data to display the venue on the map. Full
 * venue details are reachable using getFullObjectAsync.
 */
public class VenuePreview{

    /**
     * All fields come from the constructor arguments. No value is derived here, so the center and
     * zoom are exactly what the caller supplied.
     */
    private String id;
    private String title;
    private String iconUrl;
    /**
     * A plain LatLng with no floor, unlike PlacePreview, because a venue is centered on as a
     * whole.
     */
    private LatLng defaultCenter;
    private Double defaultZoom;
    private PellatroApi pellatroApi;

    /**
     * Make a venue preview
     * @param id the id of the venue
     * @param title the title of the venue
     * @param iconUrl the icon of the venue
     * @param defaultCenter the default center of the venue
     * @param defaultZoom the default zoom of the venue
     * @param pellatroApi the pellatro api
     */
    VenuePreview(String id, String title, String iconUrl, LatLng defaultCenter, Double defaultZoom, PellatroApi pellatroApi) {
        this.id = id;
        this.title = title;
        this.iconUrl = iconUrl;
        this.defaultCenter = defaultCenter;
        this.defaultZoom = defaultZoom;
        this.pellatroApi = pellatroApi;
    }

    /**
     * The map will place the marker at this coordinate when calling shows.
     * @return A LatLng coordinate
     */
    public LatLng getDefaultCenter() {
        return defaultCenter;
    }

    /**
     * The map will center on the marker and zoom to this zoom level when calling centers.
     * @return A Zoom level.
     */
    public Double getDefaultZoom() {
        return defaultZoom;
    }

    /**
     * This function enable getting the full venue corresponding to the preview.
     * @param venueCallback Callback, triggered asynchronously when the fetching site is complete.
     */
    public void getFullObjectAsync(final PreviewCallback<Venue> venueCallback) {
        // Needs the PellatroApi given at construction. A null api fails here with a
        // NullPointerException.
        pellatroApi.getVenue(id, new ApiCallback<Venue>() {

            @Override
            public void onSuccess(@NonNull final Venue venue) {
                // The result is reposted to the main looper, so venueCallback always runs on the
                // UI thread regardless of the thread the API replies on.
                new Handler(Looper.getMainLooper()).post(() -> deliverSuccess(venueCallback,venue));
            }

            @Override
            public void onFailure(@NonNull final Throwable t) {
                new Handler(Looper.getMainLooper()).post(() -> deliverFailure(venueCallback,t));
            }

            private void deliverSuccess(final PreviewCallback<Venue> venueCallback,final Venue venue){
                venueCallback.getObjectAsync(venue);
            }

            private void deliverFailure(final PreviewCallback<Venue> venueCallback,final Throwable t) {
                venueCallback.error(t);
            }
        });
    }

    /**
     * The url used to fetch this Marker's icon.
     * @return An iconUrl.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The id of the Venue.
     * This id is the same as the id of the corresponding {@link io.pellatro.mapwizesdk.api.Venue}.
     * @return The id of the venue.
     */
    public String getId() {
        return id;
    }

    /**
     * The title of the VenuePreview.
     * @return The title of the VenuePreview.
     */
    public String getTitle() {
        return title;
    }

}
