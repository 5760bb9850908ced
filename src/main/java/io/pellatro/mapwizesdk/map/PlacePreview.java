package io.pellatro.mapwizesdk.map;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import io.pellatro.mapwizesdk.api.ApiCallback;
import io.pellatro.mapwizesdk.api.DirectionPoint;
import io.pellatro.mapwizesdk.api.DirectionPointWrapper;
import io.pellatro.mapwizesdk.api.LatLngFloor;
import io.pellatro.mapwizesdk.api.PellatroApi;
import io.pellatro.mapwizesdk.api.Place;

/**
 * A preview of a place containing the minimal amount of data to display the place on the map. Full
 * place details are reachable using getFullObjectAsync.
 */
public class PlacePreview implements DirectionPoint {

    private String id;
    private String title;
    private String subtitle;
    private String iconUrl;
    private LatLngFloor defaultCenter;
    private Double defaultZoom;
    private PellatroApi pellatroApi;

    /**
     * Make a place preview
     *
     * @param id the id of the place
     * @param title the title of the place
     * @param subtitle the subtitle of the place
     * @param iconUrl the icon of the place
     * @param defaultCenter the default center of the place
     * @param defaultZoom the default zoom of the place
     * @param pellatroApi the pellatroApi
     */
    PlacePreview(String id, String title, String subtitle, String iconUrl, LatLngFloor defaultCenter, Double defaultZoom, PellatroApi pellatroApi) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.iconUrl = iconUrl;
        this.defaultCenter = defaultCenter;
        this.defaultZoom = defaultZoom;
        this.pellatroApi = pellatroApi;
    }

    /**
     * Make a place preview from a place
     *
     * @param place the place
     * @param language the language of the preview
     * @param pellatroApi the pellatro api
     */
    PlacePreview(Place place, String language, PellatroApi pellatroApi) {
        this.id = place.getId();
        // Title and subtitle are taken from the translation for the given language. A preview
        // built with another language shows different text for the same place id.
        this.title = place.getTranslation(language).getTitle();
        this.subtitle = place.getTranslation(language).getSubtitle();
        this.iconUrl = place.getIconUrl();
        // The center pairs the marker coordinate with the place's floor, so centering and marker
        // placement land on the right floor and not only the right latitude and longitude.
        this.defaultCenter = new LatLngFloor(place.getMarkerCoordinate().getLatitude(), place.getMarkerCoordinate().getLongitude(), place.getFloor());
        // Previews built from a Place always use zoom 18. The other constructor takes the zoom
        // from its caller.
        this.defaultZoom = 18d;
        this.pellatroApi = pellatroApi;
    }


    /**
     * The map will place the marker at this coordinate when calling shows.
     * @return A LatLngFloor coordinate
     */
    public LatLngFloor getDefaultCenter() {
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
     * This function enable getting the full place corresponding to the preview.
     * @param placeCallback Callback, triggered asynchronously when the fetching site is complete.
     */
    public void getFullObjectAsync(final PreviewCallback<Place> placeCallback) {
        // Needs the PellatroApi given at construction. A preview built with a null api fails here
        // with a NullPointerException.
        pellatroApi.getPlace(id, new ApiCallback<Place>() {

            @Override
            public void onSuccess(@NonNull final Place place) {
                // The result is reposted to the main looper, so placeCallback always runs on the
                // UI thread whatever thread the API replies on. This lets callers touch views
                // directly inside the callback.
                new Handler(Looper.getMainLooper()).post(() -> deliverSuccess(placeCallback,place));
            }

            @Override
            public void onFailure(@NonNull final Throwable t) {
                new Handler(Looper.getMainLooper()).post(() -> deliverFailure(placeCallback,t));
            }

            private void deliverSuccess(final PreviewCallback<Place> placeCallback, final Place place){
                placeCallback.getObjectAsync(place);
            }

            private void deliverFailure(final PreviewCallback<Place> placeCallback, final Throwable t) {
                placeCallback.error(t);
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
     * The id of the Marker.
     * This id is the same as the id of the corresponding {@link io.pellatro.mapwizesdk.api.Place}.
     * @return The id of the marker.
     */
    public String getId() {
        return id;
    }

    /**
     * The subtitle of the PlacePreview.
     * @return The subtitle of the PlacePreview.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * The title of the PlacePreview.
     * @return The title of the PlacePreview.
     */
    public String getTitle() {
        return title;
    }

    @Override
    @NonNull

    public DirectionPointWrapper toDirectionWrapper() {
        // Only the place id is passed, so title, icon and center play no part in the direction
        // point.
        return new DirectionPointWrapper.Builder().placeId(id).build();
    }

    @Override
    public String toJSONString() {
        return  null;
    }

}
