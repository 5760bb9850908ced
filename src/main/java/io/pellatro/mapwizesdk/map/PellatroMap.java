package io.pellatro.mapwizesdk.map;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import io.indoorlocation.core.IndoorLocation;
import io.indoorlocation.core.IndoorLocationProvider;
import io.pellatro.mapwizesdk.api.ApiCallback;
import io.pellatro.mapwizesdk.api.Direction;
import io.pellatro.mapwizesdk.api.DirectionPoint;
import io.pellatro.mapwizesdk.api.Floor;
import io.pellatro.mapwizesdk.api.LatLngFloor;
import io.pellatro.mapwizesdk.api.PellatroApi;
import io.pellatro.mapwizesdk.api.Place;
import io.pellatro.mapwizesdk.api.Placelist;
import io.pellatro.mapwizesdk.api.Style;
import io.pellatro.mapwizesdk.api.Universe;
import io.pellatro.mapwizesdk.api.Venue;
import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.util.List;
import java.util.Map;

/**
 * The PellatroMap interface adds methods to support indoor maps on top of a Mapbox map. It is the
 * central interface for all map-related interaction.
 *
 * Interact with a PellatroMap instance to:
 * <ul>
 *     <li>set the universe displayed</li>
 *     <li>manage markers and navigation, set language</li>
 *     <li>add listeners for map click, long click and changes to the selected venue</li>
 * </ul>
 */

public interface PellatroMap {

    /**
     * Set the IndoorLocationProvider to this Map. Once set, the map displays the user
     * based on the location reported by the provider.
     *
     * @param indoorLocationProvider The location provider to set.
     * @param lightOptions LocationComponentOptions for the location display
     * @param darkOptions LocationComponentOptions for the location display
     * @param zoomToPosition whether the map should zoom to the position reported by the location provider
     * after setting it
     */
    void setIndoorLocationProvider(@NonNull IndoorLocationProvider indoorLocationProvider, @NonNull LocationComponentOptions lightOptions, @NonNull LocationComponentOptions darkOptions, boolean zoomToPosition);

    /**
     * Set the IndoorLocationProvider to this Map using default LocationComponentOptions. Once set, the map displays the user
     * based on the location reported by the provider.
     *
     * @param indoorLocationProvider The location provider to set.
     */
    void setIndoorLocationProvider(@NonNull IndoorLocationProvider indoorLocationProvider);

    /**
     * Remove the IndoorLocationProvider from this Map. Once removed, the user is no more displayed
     * on the map and nothing is done with its location.
     *
     */
    void removeIndoorLocationProvider();

    /**
     * Returns the current IndoorLocation of the user.
     *
     * This value is `null` when no location is available.
     *
     * @return IndoorLocation of the user if any
     */
    @Nullable
    IndoorLocation getUserLocation();

    /**
     * Returns the current Venue of the PellatroMap
     *
     * @return Venue currently selected
     */
    @Nullable
    Venue getVenue();

    /**
     * Returns the language used for a specific venue
     *
     * @param venue the venue
     * @return the language for this venue
     */
    @Nullable
    String getLanguageForVenue(@NonNull Venue venue);

    /**
     * Set the language for a specific venue to the PellatroMap
     *
     * @param language the new language preference
     * @param venue the new venue
     */
    void setLanguageForVenue(@NonNull String language, @NonNull Venue venue);

    /**
     * Set the language to the PellatroMap
     *
     * @param language the new language preference
     */
    void setPreferredLanguage(@NonNull String language);

    /**
     * Returns the current Language of the PellatroMap
     *
     * If a venue is selected and defines a language, this value will be the venue's language.
     * Else it will be the language set in the PellatroConfiguration
     *
     * @return Language currently selected
     */
    @NonNull
    String getLanguage();

    /**
     * Returns the language preference of the PellatroMap
     *
     * Independent of the active venue and its default language.
     *
     * @return Language preference
     */
    @NonNull
    String getPreferredLanguage();

    /**
     * Returns the PellatroApi instance exposed by this map. It is never null, so callers can issue
     * API requests without checking first. Place and venue previews keep a PellatroApi reference of
     * their own, which they use when fetching their full objects.
     */
    @NonNull
    PellatroApi getPellatroApi();

    /**
     * Returns the configuration behind this map. As getLanguage states, this configuration
     * supplies the language used when the selected venue defines none. It is never null.
     */
    @NonNull
    PellatroConfiguration getPellatroConfiguration();

    /**
     * Returns the current Floor of the PellatroMap
     * When a universe has only one floor selected, the returned value is the selected floor.
     * When several floors are selected, the getFloor method returns the one corresponding to the center of the camera
     * If there aren't any floor in the universe, it will return null
     * @return Floor currently selected
     */
    @Nullable
    Floor getFloor();

    /**
     * Returns the floors of the PellatroMap
     * @return list of floors
     */
    @NonNull
    List<Floor> getFloors();

    /**
     * Returns the number of the current floor
     *
     * @return number of the current floor
     */
    @Nullable
    Double getFloorNumber();

    /**
     * Sets the Floor to display.
     *
     * @param floor The floor to set
     */
    @UiThread
    void setFloor(@Nullable Double floor);

    /**
     * Sets the Floor to display for the given venue
     * A same map may contain multiple venues, this method allows you to set a specific floor for a given venue
     *
     * @param floor The floor to set
     * @param venue The venue for which to display the floor
     */
    @UiThread
    void setFloorForVenue(@NonNull Double floor, @NonNull Venue venue);

    /**
     * Retrieve the selected Universe
     *
     * @return the selected Universe
     */
    @Nullable
    Universe getUniverse();

    /**
     * Retrieve the Universes
     *
     * @return the Universes
     */
    @NonNull
    List<Universe> getUniverses();

    /**
     * Select a Universe
     *
     * @param universe to select
     */
    void setUniverse(@NonNull Universe universe);

    /**
     * Get the universe that is displayed for a given venue
     *
     * @param venue the venue for which you wan the universe
     * @return the displayed universe
     */
    @Nullable
    Universe getUniverseForVenue(@NonNull Venue venue);

    /**
     * Set the universe that is displayed for a given venue.
     *
     * @param universe The universe to select
     * @param venue The venue for which you want to select a universe
     */
    void setUniverseForVenue(@NonNull Universe universe, @NonNull Venue venue);

    /**
     * Refresh all data
     *
     * @param isfirstLaunch whether this is the first launch
     * @param onRefreshListener Listener for the async task completion
     */
    void refresh(boolean isfirstLaunch, @NonNull OnRefreshListener onRefreshListener);

    /**
     * Refresh all data
     *
     * @param newVenue venue to enter after the refresh
     * @param newUniverse universe to select after the refresh
     * @param onRefreshListener Listener for the async task completion
     */
    void refresh(@NonNull Venue newVenue, @NonNull Universe newUniverse, @NonNull OnRefreshListener onRefreshListener);

    /**
     * Set the style to places
     *
     * @param maps Map of places and assigned styles
     */
    void setPlaceStyles(@NonNull Map<Place, Style> maps);

    /**
     * Set the style to place
     *
     * @param place place
     * @param style style
     */
    void setPlaceStyle(@NonNull Place place, @Nullable Style style);

    /**
     * Promote the places of a placelist
     *
     * @param placelist the placelist to promote
     * @param onPlacesPromoted Listener for the promoted places
     */
    void addPromotedPlaces(@NonNull Placelist placelist, @NonNull OnPlacesPromoted onPlacesPromoted);

    /**
     * Promotes a single place. Unlike the placelist overload, it takes no callback, because the
     * place is already resolved and there is nothing to report back asynchronously.
     */
    void addPromotedPlace(@NonNull Place place);

    /**
     * Simply add places to promoted places
     */
    void addPromotedPlaces(@NonNull List<Place> places);

    /**
     * Remove all promoted places
     */
    void removePromotedPlaces();

    /**
     * Remove place from promoted places
     *
     * @param place Place to remove
     */
    void removePromotedPlace(@NonNull Place place);

    /**
     * Remove places from promoted places
     *
     * @param places Places to remove
     */
    void removePromotedPlaces(@NonNull List<Place> places);

    /**
     * Remove a place list from promoted places
     *
     * @param placelist Placelist to remove
     */
    void removePromotedPlaces(@NonNull Placelist placelist);

    /**
     * Display a direction on the map
     *
     * @param direction the direction to display
     */
    void setDirection(@NonNull Direction direction);

    /**
     * Display a direction on the map
     *
     * @param direction the direction to display
     * @param options     DirectionOption object to specify the style of the path
     */
    void setDirection(@NonNull Direction direction, @NonNull DirectionOptions options);

    /**
     * Remove the direction from the map
     *
     */
    void removeDirection();

    /**
     * Get informations about the currently displayed direction
     *
     * @return The current Direction
     */
    @Nullable
    Direction getDirection();

    /**
     * Grant Access to a venue using an access key
     *
     * @param accessKey Access key
     * @param apiCallback Callback, onSuccess contain true is the access was granted and false otherwise
     */
    void grantAccess(@NonNull String accessKey, @NonNull ApiCallback<Boolean> apiCallback);

    /**
     * Absolutely center on the given coordinates, at the given zoom level
     *
     * @param latLngFloor Target coordinate, containing floor information
     * @param zoomLevel   Target zoom
     */
    @UiThread
    void centerOnCoordinate(@NonNull LatLngFloor latLngFloor, double zoomLevel, int duration);

    /**
     * Center on place using its markerCoordinates, at the given zoom
     *
     * @param place  Target place
     * @param zoom   Target zoom
     */
    @UiThread
    void centerOnPlace(@NonNull Place place, double zoom, int duration);

    /**
     * Center on place using its markerCoordinates, at default place zoom level
     *
     * @param place Target place
     */
    @UiThread
    void centerOnPlace(@NonNull Place place, int duration);

    /**
     * Center on the place preview using its markerCoordinates, at the given zoom
     *
     * @param placePreview  Target place preview
     * @param zoomLevel   Target zoom
     */
    @UiThread
    void centerOnPlace(@NonNull PlacePreview placePreview, double zoomLevel, int duration);

    /**
     * Center on place using its markerCoordinates, at default place zoom level
     *
     * @param placePreview Target place preview
     */
    @UiThread
    void centerOnPlace(@NonNull PlacePreview placePreview, int duration);

    /**
     * Center on venue using its markerCoordinates, at the given zoom
     *
     * @param venue  Target place
     * @param zoom   Target zoom
     */
    @UiThread
    void centerOnVenue(@NonNull Venue venue, double zoom, int duration);

    /**
     * Center on venue using its markerCoordinates, at default venue zoom level
     *
     * @param venue  Target place
     */
    @UiThread
    void centerOnVenue(@NonNull Venue venue, int duration);

    /**
     * Center on venue using its markerCoordinates, at the given zoom
     *
     * @param venuePreview  Target venue preview
     * @param zoom   Target zoom
     */
    @UiThread
    void centerOnVenue(@NonNull VenuePreview venuePreview, double zoom, int duration);

    /**
     * Center on venue using its markerCoordinates, at default venue zoom level
     *
     * @param venuePreview  Target venue preview
     */
    @UiThread
    void centerOnVenue(@NonNull VenuePreview venuePreview, int duration);

    /**
     * Add markers with the given icon for the places of a placelist
     *
     * @param onMarkersAdded Listener for the added markers
     */
    void addMarker(@NonNull Placelist placelist, @NonNull String iconName, @NonNull OnMarkersAdded onMarkersAdded);

    /**
     * Adds markers for the places of a placelist without naming an icon, unlike the addMarker
     * overload that takes an iconName. The created markers are only available through
     * OnMarkersAdded, because the places must first be resolved from the placelist.
     */
    void addMarkers(@NonNull Placelist placelist, @NonNull OnMarkersAdded onMarkersAdded);

    /**
     *  Return a marker made from a place
     *
     * @param place the place used to make the marker
     */
    Marker addMarker(@NonNull Place place);

    /**
     *  Return a marker made from a place preview
     *
     * @param placePreview the place preview used to make the marker
     */
    Marker addMarker(@NonNull PlacePreview placePreview);

    /**
     *  Return a marker made from a marker location
     *
     * @param markerLocation the marker location (latlng + floor) used to make the marker
     */
    Marker addMarker(@NonNull LatLngFloor markerLocation);

    /**
     * Return a marker with an icon made from a place
     *
     * @param place the place used to make the marker
     * @param iconUrl the string used to find the icon
     */
    Marker addMarker(@NonNull Place place, @NonNull String iconUrl);

    /**
     * Return a marker with an icon made from a place
     *
     * @param placePreview the place preview used to make the marker
     * @param iconUrl the string used to find the icon
     */
    Marker addMarker(@NonNull PlacePreview placePreview, @NonNull String iconUrl);

    /**
     * Return a marker with an icon made from a marker location
     *
     * @param latLngFloor the latlng + floor used to make the marker
     * @param iconUrl the string used to find the icon
     */
    Marker addMarker(@NonNull LatLngFloor latLngFloor, @NonNull String iconUrl);

    /**
     * Remove a marker
     *
     * @param marker the marker to removed
     */
    void removeMarker(@NonNull Marker marker);

    /**
     * Remove all markers
     */
    void removeMarkers();

    /**
     * Sets mode to control the camera movement when tracking user location.
     * @param followUserMode
     */
    void setFollowUserMode(FollowUserMode followUserMode);

    /**
     *
     * @return The current FollowUserMode used for camera in user tracking
     */
    FollowUserMode getFollowUserMode();


    /**
     * Start a navigation toward the given destination
     *
     * @param destination     Target direction.
     * @param followsUser     If true, the map will display a location indicator and follow the
     *                        user's location. The destination's floor will be selected for now on.
     * @param directionOptions Use direction options to describe the navigation route's style
     * @param onNavigationUpdateListener Update listener
     */
    void startNavigation(@NonNull DirectionPoint destination, boolean followsUser, @NonNull DirectionOptions directionOptions, @NonNull OnNavigationUpdateListener onNavigationUpdateListener) throws NavigationException;

    /**
     * Start a navigation toward the given destination.
     *
     * @param destination     Target direction.
     * @param directionOptions Use direction options to describe the navigation route's style
     * @param onNavigationUpdateListener Update listener
     */
    @Deprecated
    void startNavigation(@NonNull DirectionPoint destination, @NonNull DirectionOptions directionOptions, @NonNull OnNavigationUpdateListener onNavigationUpdateListener) throws NavigationException;

    /**
     * Stops a navigation
     */
    void stopNavigation();

    /**
     * Add an OnClickListener to the MapView.
     *
     * @param onClickListener Click listener to add
     */
    void addOnClickListener(@NonNull OnClickListener onClickListener);

    /**
     * Remove a previously added listener
     *
     * @param onClickListener Click listener to remove
     */
    void removeOnClickListener(@NonNull OnClickListener onClickListener);

    /**
     * Add an OnLongClickListener to the MapView.
     *
     * @param onLongClickListener Click listener to add
     */
    void addOnLongClickListener(@NonNull OnLongClickListener onLongClickListener);

    /**
     * Remove an OnLongClickListener from the map
     *
     * @param onLongClickListener Click listener to remove
     */
    void removeOnLongClickListener(@NonNull OnLongClickListener onLongClickListener);

    /**
     * Add an OnVenueEnterListener from the map
     *
     * @param onVenueEnterListener OnVenueEnterListener listener to add
     */
    void addOnVenueEnterListener(@NonNull OnVenueEnterListener onVenueEnterListener);

    /**
     * Remove an OnVenueEnterListener from the map
     *
     * @param onVenueEnterListener OnVenueEnterListener listener to remove
     */
    void removeOnVenueEnterListener(@NonNull OnVenueEnterListener onVenueEnterListener);

    /**
     * Add an OnVenueExitListener from the map
     *
     * @param onVenueExitListener OnVenueExitListener listener to add
     */
    void addOnVenueExitListener(@NonNull OnVenueExitListener onVenueExitListener);

    /**
     * Remove an OnVenueExitListener from the map
     *
     * @param onVenueExitListener OnVenueExitListener listener to remove
     */
    void removeOnVenueExitListener(@NonNull OnVenueExitListener onVenueExitListener);

    /**
     * Add an OnFloorsChangeListener from the map
     *
     * @param onFloorsChangeListener OnFloorChangeListener listener to add
     */
    void addOnFloorsChangeListener(@NonNull OnFloorsChangeListener onFloorsChangeListener);

    /**
     * Remove an OnFloorsChangeListener from the map
     *
     * @param onFloorsChangeListener OnFloorsChangeListener listener to remove
     */
    void removeOnFloorsChangeListener(@NonNull OnFloorsChangeListener onFloorsChangeListener);

    /**
     * Add an OnFloorChangeListener from the map
     *
     * @param onFloorChangeListener OnFloorChangeListener listener to add
     */
    void addOnFloorChangeListener(@NonNull OnFloorChangeListener onFloorChangeListener);

    /**
     * Remove an OnFloorChangeListener from the map
     *
     * @param onFloorChangeListener OnFloorChangeListener listener to remove
     */
    void removeOnFloorChangeListener(@NonNull OnFloorChangeListener onFloorChangeListener);

    /**
     * Add an OnUniverseChangeListener from the map
     *
     * @param onUniverseChangeListener OnUniverseChangeListener listener to add
     */
    void addOnUniverseChangeListener(@NonNull OnUniverseChangeListener onUniverseChangeListener);

    /**
     * Remove an OnUniverseChangeListener from the map
     *
     * @param onUniverseChangeListener OnUniverseChangeListener listener to remove
     */
    void removeOnUniverseChangeListener(@NonNull OnUniverseChangeListener onUniverseChangeListener);

    /**
     * Add an OnFollowUserModeChangeListener from the map
     *
     * @param onFollowUserModeChangeListener OnFloorsChangeListener listener to add
     */
    void addOnFollowUserModeChangeListener(@NonNull OnFollowUserModeChangeListener onFollowUserModeChangeListener);

    /**
     * Remove an OnFollowUserModeChangeListener from the map
     *
     * @param onFollowUserModeChangeListener OnFollowUserModeChangeListener listener to remove
     */
    void removeOnFollowUserModeChangeListener(@NonNull OnFollowUserModeChangeListener onFollowUserModeChangeListener);

    /**
     * Add an OnMarkerClickListener
     *
     * @param onMarkerClickListener
     */
    void addOnMarkerClickListener(@NonNull OnMarkerClickListener onMarkerClickListener);

    /**
     * Remove an OnMarkerClickListener
     *
     * @param onMarkerClickListener
     */
    void removeOnMarkerClickListener(@NonNull OnMarkerClickListener onMarkerClickListener);

    /**
     * Remove style from places
     *
     */
    void removePlaceStyles();

    /**
     * Get the MapOptions of this map
     *
     * @return The MapOptions
     */
    @NonNull
    MapOptions getMapOptions();

    /**
     * Add an image to the map style
     *
     * @param imageName name of the image
     * @param bitmap bitmap
     */
    @UiThread
    void addImageToMap(String imageName, Bitmap bitmap);

    /**
     * Listener for intercepting `MapView` map click gesture events.
     */
    interface OnClickListener {

        /**
         * Called when the user clicks on the map view.
         *
         * @param clickEvent The click event.
         */
        void onClickEvent(@NonNull ClickEvent clickEvent);
    }

    /**
     * Listener for intercepting `MapView` map long click gesture events.
     */
    interface OnLongClickListener {

        /**
         * Called when the user long clicks on the map view.
         *
         * @param clickEvent The click event.
         */
        void onLongClickEvent(@NonNull ClickEvent clickEvent);
    }

    /**
     * Callback interface for the `addMarker` and `addMarkers` methods taking a placelist
     */
    interface OnMarkersAdded {

        /**
         * Receives the markers created for the placelist. Despite the "get" in its name, this is a
         * callback the SDK invokes, not a method the caller calls. Keep these Marker instances if
         * you intend to pass them to removeMarker later.
         */
        void getMarkersAsync(@NonNull List<Marker> markers);

    }

    /**
     * Callback interface for the `addPromotedPlaces` method taking a placelist
     */
    interface OnPlacesPromoted {
        /**
         * Called when success
         *
         * @param places promoted places
         */
        void getPlacesAsync(@NonNull List<Place> places);
    }

    /**
     * OnMarkerClickListener gives access to Marker from Marker Clicks
     */
    interface OnMarkerClickListener {

        /**
         * OnMarkerClick catch marker when a marker is clicked
         *
         * @param marker
         */
        void onMarkerClick(@NonNull Marker marker);

    }

    /**
     * onEnterVenue is called whenever the camera enters a venue
     */
    interface OnVenueEnterListener {
        /**
         * onVenueWillEnter is called when a venue is about to be entered
         *
         * @param venue which is about to be entered
         */
        void onVenueWillEnter(@NonNull Venue venue);

        /**
         * onVenueEnter is called whenever the user enters a venue
         *
         * @param venue which is entered
         */
        void onVenueEnter(@NonNull Venue venue);

        /**
         * onVenueEnterError is called whenever entering a venue lead to an error
         *
         * @param throwable the error
         */
        default void onVenueEnterError(@NonNull Throwable throwable) {
            // The default only prints the stack trace, so an enter failure is otherwise silent.
            // Override this to surface the error or to recover.
            throwable.printStackTrace();
        }
    }

    /**
     * Counterpart of OnVenueEnterListener. It has no "will exit" or error callback, so onVenueExit
     * is the only notification an exit produces.
     */
    interface OnVenueExitListener {
        /**
         * onVenueExit is called whenever the user exits a venue
         *
         * @param venue which is exited
         */
        void onVenueExit(@NonNull Venue venue);
    }

    /**
     * onFloorsChange is called whenever the list of visible floors is changed.
     */
    interface OnFloorsChangeListener {
        /**
         * onFloorsChange is called whenever the list of visible floors is changed.
         * Do not call getFloors() when this listener is called, but use the input parameter instead.
         */
        void onFloorsChange(@NonNull List<Floor> floors);
    }

    /**
     * onFloorChange is called whenever the main floor is changed.
     */
    interface OnFloorChangeListener {
        /**
         * onFloorWillChange is called when a floor is about to be displayed
         *
         * @param floor which is about to be displayed
         */
        void onFloorWillChange(@Nullable Floor floor);

        /**
         * onFloorChange is called when a floor is changed in the main floor.
         */
        void onFloorChange(@Nullable Floor floor);
    }

    /**
     * onUniverseChange is called whenever the main universe is changed.
     */
    interface OnUniverseChangeListener {

        /**
         * onUniverseWillChange is called whenever the main universe is about to be changed
         *
         * @param universe which is about to be displayed
         */
        void onUniverseWillChange(@NonNull Universe universe);

        /**
         * onUniverseChange is called whenever the main universe is changed
         */
        void onUniverseChange(@Nullable Universe universe);

        /**
         * Called when changing the universe fails. The default only prints the stack trace, so
         * override it if the failure must be handled. Note that onUniverseWillChange may already
         * have been delivered for the universe that failed.
         */
        default void onUniverseChangeError(@NonNull Throwable throwable) {
            throwable.printStackTrace();
        }

        /**
         * onUniversesChange is called whenever the list of universe is updated
         */
        void onUniversesChange(@NonNull List<Universe> universes);
    }

    /**
     * onRefreshListener to catch event from refresh method
     */
    interface OnRefreshListener {

        /**
         * Method called when refresh function succeed
         */
        void refreshSuccess();

        /**
         * Method called when refresh function fails
         * @param throwable
         */
        default void refreshFailure(Throwable throwable){}
    }

    /**
     * FollowUserModeChangeListener catch event from FollowUser mode when changing
     */
    interface OnFollowUserModeChangeListener {

        /**
         * Method called when FollowUser mode changes
         * @param followUserMode
         */
        void onFollowUserModeChange(@NonNull FollowUserMode followUserMode);

    }

    /**
     * Returns the Mapbox map.
     * Do not use the Mapbox instance to add:
     *  - marker, the add/remove marker methods must be used so Pellatro can manage it properly
     *  - listeners on the map click, to avoid override of Pellatro's listerners. Use addOnClickListener(PellatroMap.OnClickListener listener)
     *
     * @return the MapboxMap
     */
    @NonNull
    MapboxMap getMapboxMap();

    /**
     * Returns the Mapbox map view.
     * Do not use the Mapbox instance to add:
     *  - marker, the add/remove marker methods must be used so Pellatro can manage it properly
     *  - listeners on the map click, to avoid override of Pellatro's listerners. Use addOnClickListener(PellatroMap.OnClickListener listener)
     *
     * @return the MapboxMapView
     */
    @NonNull
    MapView getMapboxMapView();

}
