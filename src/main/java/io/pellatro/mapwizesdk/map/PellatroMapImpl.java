/*
 * Drives an indoor map on top of a PellatroView. Construction first resolves the initial map
 * parameters and then loads the venues GeoJSON. The map is reported ready once both that data and
 * the view are ready. A venue is entered by turning its metadata into a cached VenueState,
 * applying any stored preferences, and loading content for its current universe and floor. Each
 * content load rebuilds the layers and place features, with promoted places and place styles
 * written in, before they go to the view. Markers, directions, indoor location and navigation all
 * depend on the current floor. Network replies are mostly posted to the main looper before they
 * touch the shared fields, such as currentVenueState, venueFeatures, layers and markers.
 */
package io.pellatro.mapwizesdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import io.indoorlocation.core.IndoorLocation;
import io.indoorlocation.core.IndoorLocationProvider;
import io.indoorlocation.core.IndoorLocationProviderListener;
import io.pellatro.mapwizesdk.api.ApiCallback;
import io.pellatro.mapwizesdk.api.Direction;
import io.pellatro.mapwizesdk.api.DirectionPoint;
import io.pellatro.mapwizesdk.api.Floor;
import io.pellatro.mapwizesdk.api.GeoJsonApiCallback;
import io.pellatro.mapwizesdk.api.LatLngFloor;
import io.pellatro.mapwizesdk.api.Layer;
import io.pellatro.mapwizesdk.api.MapDataSource;
import io.pellatro.mapwizesdk.api.PellatroApi;
import io.pellatro.mapwizesdk.api.PellatroApiFactory;
import io.pellatro.mapwizesdk.api.PellatroIcon;
import io.pellatro.mapwizesdk.api.Place;
import io.pellatro.mapwizesdk.api.Placelist;
import io.pellatro.mapwizesdk.api.Route;
import io.pellatro.mapwizesdk.api.Style;
import io.pellatro.mapwizesdk.api.Translation;
import io.pellatro.mapwizesdk.api.Universe;
import io.pellatro.mapwizesdk.api.Venue;
import io.pellatro.mapwizesdk.api.VenueContentResponse;
import io.pellatro.mapwizesdk.api.VenueMetadataResponse;
import io.pellatro.mapwizesdk.api.VenuesResponse;
import io.pellatro.mapwizesdk.core.PellatroConfiguration;
import io.pellatro.mapwizesdk.utils.GeometryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers itself as listener on whatever IndoorLocationProvider is set, so location updates
 * arrive through onIndoorLocationChange and the provider start and stop callbacks.
 */
class PellatroMapImpl implements PellatroMap, IndoorLocationProviderListener {

    /**
     * Every drawing call ends in this view: icons, markers, venue features, layers, routes and
     * location styles.
     */
    private PellatroView pellatroView;
    private MapOptions mapOptions;
    private PellatroConfiguration configuration;
    private PellatroApi api;
    private MapDataSource dataSource;
    /**
     * Set only when loadInitialState completes. refresh reads its venuesFilter, so refresh depends
     * on initialization having finished.
     */
    private MapInitParams initialState;
    private VenueLoader venueLoader;

    /**
     * Null while no venue is entered. Most setters branch on it: they apply a value to the open
     * venue at once, or keep it as a preference for the next venue entered.
     */
    private VenueState currentVenueState;

    private IndoorLocationProvider locationProvider;
    private IndoorLocation userLocation;

    /**
     * Used as a set: only containsKey is read. An id is added when its venue is entered and
     * removed on exit, and applyHiddenVenues turns membership into each venue feature's is-hidden
     * property.
     */
    private Map<String, Boolean> hiddenVenueIds = new HashMap<>();
    /**
     * Place id to Style. It is reapplied to venueFeatures on every layer apply, so a change takes
     * effect at the next redraw or content load.
     */
    private Map<String, Style> placeStyles = new HashMap<>();
    /**
     * Promoted places whose own visibility flag is true. Their existing features only gain a
     * custom-prefixed order.
     */
    private Map<String, Place> visiblePromotedPlaces = new HashMap<>();
    /**
     * Promoted places whose visibility flag is false. applyPromotedPlaces builds synthetic
     * features for them, marked was-invisible, when the venue content lacks them.
     */
    private Map<String, Place> invisiblePromotedPlaces = new HashMap<>();
    /**
     * Promotion order. The index of an id here becomes its order value, so a place promoted
     * earlier ranks first when clicks are resolved. Adding an id twice stores it twice, and
     * indexOf uses the first.
     */
    private List<String> promotedPlaceIds = new ArrayList<>();

    /**
     * Language used outside a venue. applyPendingState copies it into each venue state that gets
     * entered.
     */
    private String preferredLanguage;
    /**
     * Languages set for venues that had no cached state yet. They are applied over
     * preferredLanguage on entry and are not removed afterwards.
     */
    private Map<String, String> venueLanguages = new HashMap<>();
    /**
     * Universe requested while no venue was open. It is cleared only once some venue state accepts
     * it.
     */
    private Universe preferredUniverse;
    /**
     * Per-venue universes stored before the venue state existed. Each entry is consumed the first
     * time its venue is entered.
     */
    private Map<String, Universe> venueUniverses = new HashMap<>();
    /**
     * Floor requested outside a venue, or taken from the initial parameters. It is cleared once a
     * venue state accepts it.
     */
    private Double preferredFloorNumber;
    /**
     * Cleared together with venueStates on a cache-clearing refresh.
     */
    private Map<String, Venue> loadedVenues = new HashMap<>();
    /**
     * Cache of venue states by venue id. It is filled by getOrCreateVenueState and emptied only by
     * refresh(true).
     */
    private Map<String, VenueState> venueStates = new HashMap<>();

    /**
     * The venue most recently asked for. A content reply enters its venue only if its id still
     * matches, so a late reply for a venue the camera already left does not win.
     */
    private String pendingVenueId;

    /**
     * Collection of all venues, rewritten in place by applyHiddenVenues. It is never null after
     * venues load, because the initial failure path substitutes an empty collection.
     */
    private FeatureCollection venuesFeatures;
    /**
     * Place features of the current venue, universe and floor. They are replaced on every content
     * load and set to null on exit.
     */
    private FeatureCollection venueFeatures;
    private List<PellatroIcon> mapIcons;
    private List<Layer> layers;

    /**
     * Every marker by UUID, including user markers, direction markers and ZoomedMarker connectors.
     * Markers on another floor stay here but are not drawn until their floor is shown.
     */
    private Map<String, Marker> markers = new HashMap<>();
    /**
     * Start and end markers created by setDirection. removeMarkers and marker-click notification
     * skip them.
     */
    private List<Marker> directionMarkers = new ArrayList<>();
    private Direction direction;
    /**
     * Non-null while navigating. Location updates are then snapped to the route instead of being
     * pushed raw.
     */
    private NavigationState navigation;
    /**
     * Assigned only when beginNavigation runs on the main thread, not when the direction reply
     * arrives.
     */
    private OnNavigationUpdateListener navigationListener;

    private List<OnVenueEnterListener> venueEnterListeners = new ArrayList<>();
    private List<OnVenueExitListener> venueExitListeners = new ArrayList<>();
    private List<OnUniverseChangeListener> universeChangeListeners = new ArrayList<>();
    private List<OnFloorChangeListener> floorChangeListeners = new ArrayList<>();
    private List<OnFloorsChangeListener> floorsChangeListeners = new ArrayList<>();
    private List<OnClickListener> clickListeners = new ArrayList<>();
    private List<OnLongClickListener> longClickListeners = new ArrayList<>();
    private List<OnMarkerClickListener> markerClickListeners = new ArrayList<>();
    private List<OnFollowUserModeChangeListener> followUserModeListeners = new ArrayList<>();

    /**
     * Readiness needs both venuesLoaded and viewReady. Whichever flag is set second posts
     * notifyMapReady.
     */
    private boolean venuesLoaded = false;
    private boolean viewReady = false;
    private boolean mapReady = false;

    /**
     * Floors of the current universe, as last passed to setFloors. It becomes an empty list on
     * venue exit.
     */
    private List<Floor> floors = new ArrayList<>();
    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so the
     * periodic venue refresh runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The self-rescheduling venue metadata refresh. It is null when no refresh is scheduled.
     */
    private Runnable refreshRunnable = null;

    /**
     * Callbacks registered before the map became ready. notifyReadyCallbacks runs each one once
     * and then removes it.
     */
    private List<PellatroView.OnPellatroReadyCallback> readyCallbacks = new ArrayList<>();

    private FollowUserMode followUserMode = FollowUserMode.NONE;

    private Context context;

    /**
     * Adapts the MapInitParams loader's callback to a single method.
     */
    private interface LoadCallback<T> {
        void onLoaded(T value);
    }

    interface VenueStateCallback {
        void onVenueState(VenueState venueState);
    }

    /**
     * Requests start at once: initialization runs inside the constructor, and initCallback is
     * called later, once the initial parameters have been resolved.
     */
    PellatroMapImpl(@NonNull Context context, @NonNull PellatroView pellatroView, @NonNull PellatroConfiguration configuration, @NonNull MapOptions mapOptions, @NonNull MapInitParams.InitCallback initCallback) {
        this.context = context;
        this.pellatroView = pellatroView;
        this.configuration = configuration;
        this.mapOptions = mapOptions;

        api = PellatroApiFactory.getApi(configuration);
        dataSource = new MapDataSource(configuration);
        venueLoader = new VenueLoader();

        initialize(dataSource, api, mapOptions, initCallback);
    }

    /**
     * Registers the bitmap with the view under imageId. Markers built with that name as their icon
     * can then resolve it.
     */
    @UiThread
    @Override
    public void addImageToMap(final String imageId, final Bitmap bitmap) {
        pellatroView.addIcon(imageId, bitmap);
    }

    /**
     * The marker is always stored. showMarker draws it only if it has no floor or sits on the
     * current floor; otherwise it appears when onFloorChanged redraws markers on its floor.
     */
    @Override
    public Marker addMarker(@NonNull LatLngFloor latLngFloor) {
        Marker marker = new MarkerImpl.MarkerImplBuilder()
                .latLngFloor(latLngFloor)
                .build();
        markers.put(marker.getUuid(), marker);
        showMarker(marker);
        return marker;
    }

    /**
     * Markers are created on the main thread in the order the API returns the places. On failure
     * the callback still runs, with the empty list, so callers always get an answer.
     */
    @Override
    public void addMarkers(@NonNull final Placelist placelist, @NonNull final OnMarkersAdded onMarkersAdded) {
        final List<Marker> markerList = new ArrayList<>();
        api.getPlacesForPlacelist(placelist.getId(), new ApiCallback<List<Place>>() {
            @Override
            public void onSuccess(@NonNull final List<Place> places) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (Place place : places) {
                            Marker marker = addMarker(place);
                            markerList.add(marker);
                        }
                        onMarkersAdded.getMarkersAsync(markerList);
                    }
                });
            }
            @Override
            public void onFailure(@NonNull final Throwable t) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onMarkersAdded.getMarkersAsync(markerList);
                    }
                });
            }
        });
    }

    @Override
    public void addOnClickListener(@NonNull OnClickListener onClickListener) {
        clickListeners.add(onClickListener);
    }

    @Override
    public void addOnFloorChangeListener(@NonNull OnFloorChangeListener onFloorChangeListener) {
        floorChangeListeners.add(onFloorChangeListener);
    }

    @Override
    public void addOnFloorsChangeListener(@NonNull OnFloorsChangeListener onFloorsChangeListener) {
        floorsChangeListeners.add(onFloorsChangeListener);
    }

    @Override
    public void addOnFollowUserModeChangeListener(@NonNull OnFollowUserModeChangeListener onFollowUserModeChangeListener) {
        followUserModeListeners.add(onFollowUserModeChangeListener);
    }

    @Override
    public void addOnLongClickListener(@NonNull OnLongClickListener onLongClickListener) {
        longClickListeners.add(onLongClickListener);
    }

    @Override
    public void addOnMarkerClickListener(@NonNull OnMarkerClickListener onMarkerClickListener) {
        markerClickListeners.add(onMarkerClickListener);
    }

    @Override
    public void addOnUniverseChangeListener(@NonNull OnUniverseChangeListener onUniverseChangeListener) {
        universeChangeListeners.add(onUniverseChangeListener);
    }

    @Override
    public void addOnVenueEnterListener(@NonNull OnVenueEnterListener onVenueEnterListener) {
        venueEnterListeners.add(onVenueEnterListener);
    }

    @Override
    public void addOnVenueExitListener(@NonNull OnVenueExitListener onVenueExitListener) {
        venueExitListeners.add(onVenueExitListener);
    }

    /**
     * The place's visibility flag picks the map it goes into. The id is appended to the order list
     * either way, so it ranks after every place promoted before it. Outside a venue nothing is
     * redrawn; the promotion is written in at the next content load.
     */
    @Override
    public void addPromotedPlace(@NonNull Place place) {
        if (place.getVisible()) {
            visiblePromotedPlaces.put(place.getId(), place);
        } else {
            invisiblePromotedPlaces.put(place.getId(), place);
        }
        promotedPlaceIds.add(place.getId());
        if (currentVenueState != null) {
            applyVenueFeatures(venueFeatures);
        }
    }

    /**
     * Batch form of addPromotedPlace. List order becomes promotion order, and only one redraw
     * happens after all places are recorded.
     */
    @Override
    public void addPromotedPlaces(@NonNull List<Place> places) {
        for (Place place : places) {
            if (place.getVisible()) {
                visiblePromotedPlaces.put(place.getId(), place);
            } else {
                invisiblePromotedPlaces.put(place.getId(), place);
            }
            promotedPlaceIds.add(place.getId());
        }
        if (currentVenueState != null) {
            applyVenueFeatures(venueFeatures);
        }
    }

    /**
     * On success the places are promoted on the main thread before the callback gets them. On
     * failure the callback receives a new empty list and nothing is promoted.
     */
    @Override
    public void addPromotedPlaces(@NonNull Placelist placelist, @NonNull final OnPlacesPromoted onPlacesPromoted) {
        api.getPlacesForPlacelist(placelist.getId(), new ApiCallback<List<Place>>() {
            @Override
            public void onSuccess(@NonNull final List<Place> places) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        addPromotedPlaces(places);
                        onPlacesPromoted.getPlacesAsync(places);
                    }
                });
            }
            @Override
            public void onFailure(@NonNull Throwable t) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPlacesPromoted.getPlacesAsync(new ArrayList<>());
                    }
                });
            }
        });
    }

    /**
     * Switches floor first when the target is elsewhere. Passing true turns follow mode off, if a
     * user location is known, so the camera is not pulled back to the user before it moves.
     */
    @UiThread
    @Override
    public void centerOnCoordinate(@NonNull LatLngFloor coordinate, double zoom, int duration) {
        if (!Floor.areSameFloor(coordinate.getFloor(), getFloor())) {
            setFloorNumber(coordinate.getFloor(), true);
        }
        pellatroView.moveCamera(coordinate, zoom, duration);
    }

    @UiThread
    @Override
    public void centerOnPlace(@NonNull Place place, int duration) {
        if (!Floor.areSameFloor(place.getFloor(), getFloor())) {
            setFloorNumber(place.getFloor(), true);
        }
        pellatroView.zoomToPlace(place, duration);
    }

    /**
     * Unlike the place overloads, this touches no floor and leaves follow mode as it is.
     */
    @UiThread
    @Override
    public void centerOnVenue(@NonNull Venue venue, int duration) {
        pellatroView.zoomToVenue(venue, duration);
    }

    @Nullable
    @Override
    public Direction getDirection() {
        return direction;
    }

    @Nullable
    @Override
    public Floor getFloor() {
        if (currentVenueState != null) {
            return currentVenueState.getFloor();
        }
        return null;
    }

    @Nullable
    @Override
    public Double getFloorNumber() {
        Floor floor = getFloor();
        return floor == null ? null : floor.getNumber();
    }

    @NonNull
    @Override
    public List<Floor> getFloors() {
        return floors;
    }

    @Override
    public FollowUserMode getFollowUserMode() {
        return followUserMode;
    }

    /**
     * Inside a venue this is that venue's language, which may differ from the preferred one;
     * outside, it is the preferred language.
     */
    @NonNull
    @Override
    public String getLanguage() {
        if (currentVenueState != null) {
            return currentVenueState.getLanguage();
        } else {
            return preferredLanguage;
        }
    }

    /**
     * A cached venue state wins. Otherwise the value stored by setLanguageForVenue is used, and
     * null means neither exists.
     */
    @Nullable
    @Override
    public String getLanguageForVenue(@NonNull Venue venue) {
        VenueState venueState = getVenueState(venue.getId());
        if (venueState != null) {
            return venueState.getLanguage();
        } else {
            return venueLanguages.get(venue.getId());
        }
    }

    @NonNull
    @Override
    public MapOptions getMapOptions() {
        return mapOptions;
    }

    /**
     * Both Mapbox accessors read the view's fields directly, so they reflect whatever the view
     * holds at call time.
     */
    @NonNull
    @Override
    public MapboxMap getMapboxMap() {
        return pellatroView.mapboxMap;
    }

    @NonNull
    @Override
    public MapView getMapboxMapView() {
        return pellatroView.mapView;
    }

    @NonNull
    @Override
    public PellatroApi getPellatroApi() {
        return api;
    }

    @NonNull
    @Override
    public PellatroConfiguration getPellatroConfiguration() {
        return configuration;
    }

    @NonNull
    @Override
    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    @Nullable
    @Override
    public Universe getUniverse() {
        if (currentVenueState != null) {
            return currentVenueState.getUniverse();
        }
        return null;
    }

    @Nullable
    @Override
    public Universe getUniverseForVenue(@NonNull Venue venue) {
        VenueState venueState = getVenueState(venue.getId());
        if (venueState != null) {
            return venueState.getUniverse();
        }
        return venueUniverses.get(venue.getId());
    }

    /**
     * Outside a venue a fresh empty list is returned, not a shared one.
     */
    @NonNull
    @Override
    public List<Universe> getUniverses() {
        if (currentVenueState != null) {
            return currentVenueState.getUniverses();
        } else {
            return new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public IndoorLocation getUserLocation() {
        return userLocation;
    }

    @Nullable
    @Override
    public Venue getVenue() {
        if (currentVenueState != null) {
            return currentVenueState.getVenue();
        } else {
            return null;
        }
    }

    /**
     * Once the access call succeeds, the Boolean it returns is not inspected. refresh(false)
     * reloads venues and the cached venue metadata, and the caller gets true only after that
     * refresh reports success.
     */
    @Override
    public void grantAccess(@NonNull String accessKey, @NonNull final ApiCallback<Boolean> callback) {
        api.getAccess(accessKey, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(@NonNull Boolean value) {
                refresh(false, new OnRefreshListener() {
                    @Override
                    public void refreshFailure(Throwable throwable) {
                        callback.onFailure(throwable);
                    }
                    @Override
                    public void refreshSuccess() {
                        callback.onSuccess(true);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * Null updates are ignored. The location style is chosen against the floor on screen before
     * the field is updated. While navigating, updateNavigation pushes a route-snapped location
     * instead of the raw one.
     */
    @Override
    public void onIndoorLocationChange(IndoorLocation location) {
        if (location == null) {
            return;
        }
        updateFloorVisibility(location, getFloor() != null ? getFloor().getNumber() : null);
        this.userLocation = location;

        if (navigation == null) {
            pellatroView.pushLocation(location);
        } else {
            updateNavigation(location);
        }

        // Passes false so following the user's floor does not itself reset follow mode to NONE,
        // which setFloorNumber would do with true.
        if (followUserMode == FollowUserMode.FOLLOW_USER || followUserMode == FollowUserMode.FOLLOW_USER_AND_HEADING) {
            setFloorNumber(location.getFloor(), false);
        }
    }

    /**
     * Provider errors are accepted and dropped.
     */
    @Override
    public void onProviderError(Error error) {
    }

    @Override
    public void onProviderStarted() {
        pellatroView.enableLocationComponent();
    }

    @Override
    public void onProviderStopped() {
        pellatroView.disableLocationComponent();
    }

    /**
     * Acts only when the given venue and universe are the ones open, and then does a full
     * cache-clearing refresh. In any other case the listener is not called.
     */
    @Override
    public void refresh(@NonNull final Venue venue, @NonNull final Universe universe, @NonNull final PellatroMap.OnRefreshListener listener) {
        if (currentVenueState != null && currentVenueState.getVenue().getId().equals(venue.getId()) && currentVenueState.getUniverse().equals(universe)) {
            refresh(true, listener);
        }
    }

    /**
     * With clearCache the open venue is closed and every cache emptied, so only the venue list is
     * fetched again. Without it, the venue list and then the metadata of each cached venue state
     * are fetched.
     */
    @Override
    public void refresh(final boolean clearCache, @NonNull final OnRefreshListener listener) {

        if (clearCache) {
            if (currentVenueState != null) {
                closeVenue();
            }
            venueLoader.clear();
            loadedVenues.clear();
            venueStates.clear();
        }

        // Venues reload with the same filter the map was initialized with.
        dataSource.getVenuesGeojson(initialState.venuesFilter, clearCache, true, new GeoJsonApiCallback<VenuesResponse>() {
            @Override
            public void onSuccess(@Nullable final VenuesResponse response) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            venuesFeatures = response.getFeatureCollection();
                            mapIcons = response.getPellatroIcons();
                            setMapIcons(mapIcons);
                            applyHiddenVenues(venuesFeatures, hiddenVenueIds);
                            // Runs the view's camera-idle handling directly, as if the camera had
                            // just stopped, so it works against the new venue features without
                            // waiting for a camera move.
                            pellatroView.cameraIdleListener.onCameraIdle();
                        }
                    }
                });

                // The listener may be told of success before the posted runnable above has applied
                // the new venues.
                if (!clearCache) {
                    final AtomicInteger counter = new AtomicInteger(0);
                    // Worked case: three cached venue states give total 3. Each metadata reply,
                    // success or failure, increments the counter, and the third one triggers
                    // refreshSuccess once. With zero states, success is reported here and the loop
                    // body never runs.
                    final int total = venueStates.values().size();
                    if (total == 0) {
                        listener.refreshSuccess();
                    }

                    for (final VenueState venueState : venueStates.values()) {
                        dataSource.getVenueMetadata(venueState.getVenue().getId(), false, true, new GeoJsonApiCallback<VenueMetadataResponse>() {
                            @Override
                            public void onSuccess(@Nullable final VenueMetadataResponse response) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response != null) {
                                            updateVenueMetadata(venueState, response);
                                        }
                                        // Success replies count on the main thread and failures
                                        // count on the callback thread. AtomicInteger keeps the
                                        // count exact across both.
                                        if (counter.incrementAndGet() == total) {
                                            listener.refreshSuccess();
                                        }
                                    }
                                });
                            }
                            @Override
                            public void onFailure(@NonNull Throwable t) {
                                Log.e("io.pellatro.map", "Error fetching venue metadat : " + (t != null ? t.getLocalizedMessage() : "Unresolved error"));
                                // A failed venue still counts, so one bad venue does not stall the
                                // listener. The refresh as a whole is still reported as a success.
                                if (counter.incrementAndGet() == total) {
                                    listener.refreshSuccess();
                                }
                            }
                        });
                    }
                } else {
                    // After clearCache, venueStates is empty, so the venue list alone decides
                    // success.
                    listener.refreshSuccess();
                }
            }
            @Override
            public void onFailure(@NonNull Throwable throwable) {
                listener.refreshFailure(throwable);
            }
        });
    }

    /**
     * Removes the start and end markers, then every ZoomedMarker, which are the floor connectors
     * built by showRouteConnectors, and then the drawn route lines.
     */
    @Override
    public void removeDirection() {
        for (Marker marker : directionMarkers) {
            removeMarker(marker);
        }
        directionMarkers.clear();
        removeRouteMarkers();
        pellatroView.clearRoutes();
        direction = null;
    }

    /**
     * Assumes a provider was set before; locationProvider is dereferenced without a check.
     */
    @MainThread
    @Override
    public void removeIndoorLocationProvider() {
        locationProvider.removeListener(this);
        locationProvider = null;
        pellatroView.stopLocationTracking();
    }

    @Override
    public void removeMarker(@NonNull Marker marker) {
        markers.remove(marker.getUuid());
        pellatroView.removeMarker(marker);
    }

    /**
     * Only MarkerImpl markers are removed, and not the direction markers, so connectors and an
     * active direction stay. Candidates are collected first because removeMarker edits the map
     * being iterated.
     */
    @Override
    public void removeMarkers() {
        List<Marker> markerList = new ArrayList<>();
        for (Map.Entry<String, Marker> m : markers.entrySet()) {
            if (m.getValue() instanceof MarkerImpl) {
                markerList.add(m.getValue());
            }
        }
        for (Marker marker : markerList) {
            if (!directionMarkers.contains(marker)) {
                removeMarker(marker);
            }
        }
    }

    @Override
    public void removeOnClickListener(@NonNull OnClickListener onClickListener) {
        clickListeners.remove(onClickListener);
    }

    @Override
    public void removeOnFloorChangeListener(@NonNull OnFloorChangeListener onFloorChangeListener) {
        floorChangeListeners.remove(onFloorChangeListener);
    }

    @Override
    public void removeOnFloorsChangeListener(@NonNull OnFloorsChangeListener onFloorsChangeListener) {
        floorsChangeListeners.remove(onFloorsChangeListener);
    }

    @Override
    public void removeOnFollowUserModeChangeListener(@NonNull OnFollowUserModeChangeListener onFollowUserModeChangeListener) {
        followUserModeListeners.remove(onFollowUserModeChangeListener);
    }

    @Override
    public void removeOnLongClickListener(@NonNull OnLongClickListener onLongClickListener) {
        longClickListeners.remove(onLongClickListener);
    }

    @Override
    public void removeOnMarkerClickListener(@NonNull OnMarkerClickListener onMarkerClickListener) {
        markerClickListeners.remove(onMarkerClickListener);
    }

    @Override
    public void removeOnUniverseChangeListener(@NonNull OnUniverseChangeListener onUniverseChangeListener) {
        universeChangeListeners.remove(onUniverseChangeListener);
    }

    @Override
    public void removeOnVenueEnterListener(@NonNull OnVenueEnterListener onVenueEnterListener) {
        venueEnterListeners.remove(onVenueEnterListener);
    }

    @Override
    public void removeOnVenueExitListener(@NonNull OnVenueExitListener onVenueExitListener) {
        venueExitListeners.remove(onVenueExitListener);
    }

    /**
     * Style changes go through applyLayers, which redraws the layers. Promotion changes use
     * applyVenueFeatures, which only resets the features.
     */
    @UiThread
    @Override
    public void removePlaceStyles() {
        placeStyles.clear();
        if (currentVenueState != null) {
            applyLayers(layers, venueFeatures);
        }
    }

    /**
     * The place's current visibility flag decides which map is cleared. The id leaves the order
     * list either way, one occurrence per call.
     */
    @Override
    public void removePromotedPlace(@NonNull Place place) {
        if (place.getVisible()) {
            visiblePromotedPlaces.remove(place.getId());
        } else {
            invisiblePromotedPlaces.remove(place.getId());
        }
        promotedPlaceIds.remove(place.getId());
        if (currentVenueState != null) {
            applyVenueFeatures(venueFeatures);
        }
    }

    @Override
    public void removePromotedPlaces() {
        visiblePromotedPlaces.clear();
        invisiblePromotedPlaces.clear();
        promotedPlaceIds.clear();
        if (currentVenueState != null) {
            applyVenueFeatures(venueFeatures);
        }
    }

    @Override
    public void removePromotedPlaces(@NonNull List<Place> places) {
        for (Place place : places) {
            if (place.getVisible()) {
                visiblePromotedPlaces.remove(place.getId());
            } else {
                invisiblePromotedPlaces.remove(place.getId());
            }
            promotedPlaceIds.remove(place.getId());
        }

        if (currentVenueState != null) {
            applyVenueFeatures(venueFeatures);
        }
    }

    /**
     * A placelist carries only ids, so each id is cleared from both maps regardless of visibility.
     */
    @Override
    public void removePromotedPlaces(@NonNull Placelist placelist) {
        for (String placeId : placelist.getPlaceIds()) {
            visiblePromotedPlaces.remove(placeId);
            invisiblePromotedPlaces.remove(placeId);
            promotedPlaceIds.remove(placeId);
        }
        if (currentVenueState != null) {
            applyVenueFeatures(venueFeatures);
        }
    }

    /**
     * Uses the builder defaults for centering and start and end markers.
     */
    @Override
    public void setDirection(@NonNull Direction direction) {
        DirectionOptions directionOptions = new DirectionOptions.Builder().build();
        setDirection(direction, directionOptions);
    }

    @UiThread
    @Override
    public void setFloor(@Nullable Double floor) {
        setFloorNumber(floor, true);
    }

    /**
     * With no cached state the request is dropped, unlike language and universe, which are kept
     * for later. For a venue that is not open, only its state changes; it takes effect when the
     * venue is entered.
     */
    @UiThread
    @Override
    public void setFloorForVenue(@NonNull Double floor, @NonNull Venue venue) {
        VenueState venueState = getVenueState(venue.getId());
        if (venueState == null) {
            return;
        }
        if (venueState == currentVenueState) {
            setFloorNumber(floor, true);
        } else {
            venueState.setFloor(floor);
        }
    }

    /**
     * Does nothing without a known user location; the mode is not stored and listeners are not
     * called.
     */
    @MainThread
    @Override
    public void setFollowUserMode(FollowUserMode followUserMode) {
        if (userLocation == null) {
            return;
        }
        this.followUserMode = followUserMode;
        // Each following mode also moves to the user's floor when it differs. This passes false so
        // setFloorNumber does not call back into this method with NONE.
        switch (followUserMode) {
            case NONE:
                pellatroView.setCameraToGps();
                break;
            case FOLLOW_USER:
                pellatroView.startTrackingCompass();
                if (!Floor.areSameFloor(userLocation.getFloor(), getFloor()) && userLocation.getFloor() != null) {
                    setFloorNumber(userLocation.getFloor(), false);
                }
                break;
            case FOLLOW_USER_AND_HEADING:
                pellatroView.startTrackingGps();
                if (!Floor.areSameFloor(userLocation.getFloor(), getFloor()) && userLocation.getFloor() != null) {
                    setFloorNumber(userLocation.getFloor(), false);
                }
                break;
            default:
                break;
        }
        // Listeners hear every accepted call, also when the mode is unchanged.
        for (OnFollowUserModeChangeListener listener : followUserModeListeners) {
            listener.onFollowUserModeChange(followUserMode);
        }
    }

    /**
     * The view gets its location styles now. The provider's last location is not pulled here.
     */
    @MainThread
    @Override
    public void setIndoorLocationProvider(@NonNull IndoorLocationProvider indoorLocationProvider) {
        this.locationProvider = indoorLocationProvider;
        locationProvider.addListener(this);
        pellatroView.setLocationStyles();
    }

    /**
     * For the open venue the place labels change language at once. Otherwise the language is
     * stored in the state, or kept until a state exists.
     */
    @Override
    public void setLanguageForVenue(@NonNull String language, @NonNull Venue venue) {
        VenueState venueState = getVenueState(venue.getId());
        if (venueState == null) {
            venueLanguages.put(venue.getId(), language);
        } else {
            if (venueState == currentVenueState) {
                venueState.setLanguage(language);
                pellatroView.setPlacesLanguage(language);
            } else {
                venueState.setLanguage(language);
            }
        }
    }

    /**
     * A null style clears the place's entry, and the next apply strips its custom-prefixed style
     * properties.
     */
    @Override
    public void setPlaceStyle(@NonNull Place place, @Nullable Style style) {
        if (style == null) {
            placeStyles.remove(place.getId());
        } else {
            placeStyles.put(place.getId(), style);
        }
        if (currentVenueState != null) {
            applyLayers(layers, venueFeatures);
        }
    }

    /**
     * A null value in the map is stored as is. applyPlaceStyles then finds null and clears the
     * place, the same as no style.
     */
    @UiThread
    @Override
    public void setPlaceStyles(@NonNull Map<Place, Style> stylePlaces) {
        for (Place place : stylePlaces.keySet()) {
            placeStyles.put(place.getId(), stylePlaces.get(place));
        }
        if (currentVenueState != null) {
            applyLayers(layers, venueFeatures);
        }
    }

    /**
     * Only the venue-level labels change. An open venue keeps its own language, which
     * setLanguageForVenue controls.
     */
    @Override
    public void setPreferredLanguage(@NonNull String language) {
        this.preferredLanguage = language;
        pellatroView.setVenuesLanguage(language);
        if (venuesFeatures != null) {
            applyHiddenVenues(venuesFeatures, hiddenVenueIds);
        }
    }

    /**
     * Outside a venue the universe is kept for whichever venue is entered next.
     */
    @Override
    public void setUniverse(@NonNull Universe universe) {
        if (currentVenueState != null) {
            setUniverseForVenue(universe, currentVenueState.getVenue());
        } else {
            this.preferredUniverse = universe;
        }
    }

    /**
     * For the open venue, content reloads only when setUniverse reports true. Will-change is sent
     * now and change after the content arrives.
     */
    @Override
    public void setUniverseForVenue(@NonNull Universe universe, @NonNull Venue venue) {
        VenueState venueState = getVenueState(venue.getId());
        if (venueState == null) {
            venueUniverses.put(venue.getId(), universe);
        } else {
            if (venueState == currentVenueState) {
                if (venueState.setUniverse(universe)) {
                    notifyUniverseWillChange(universe);
                    loadUniverseContent(currentVenueState);
                }
            } else {
                venueState.setUniverse(universe);
            }
        }
    }

    @Override
    public Marker addMarker(@NonNull LatLngFloor latLngFloor, @NonNull String markerIconName) {
        Marker marker = new MarkerImpl.MarkerImplBuilder().latLngFloor(latLngFloor).markerIconName(markerIconName).build();
        markers.put(marker.getUuid(), marker);
        showMarker(marker);
        return marker;
    }

    @Override
    public Marker addMarker(@NonNull PlacePreview placePreview) {
        Marker marker = new MarkerImpl.MarkerImplBuilder().placePreview(placePreview).build();
        markers.put(marker.getUuid(), marker);
        showMarker(marker);
        return marker;
    }

    @Override
    public Marker addMarker(@NonNull PlacePreview placePreview, @NonNull String markerIconName) {
        Marker marker = new MarkerImpl.MarkerImplBuilder()
                .markerIconName(markerIconName)
                .placePreview(placePreview)
                .build();
        markers.put(marker.getUuid(), marker);
        showMarker(marker);
        return marker;
    }

    /**
     * The preview is built with the language in effect when the marker is added.
     */
    @Override
    public Marker addMarker(@NonNull Place place) {
        Marker marker = new MarkerImpl.MarkerImplBuilder().placePreview(new PlacePreview(place, getLanguage(), api)).build();
        markers.put(marker.getUuid(), marker);
        showMarker(marker);
        return marker;
    }

    @Override
    public Marker addMarker(@NonNull Place place, @NonNull String markerIconName) {
        Marker marker = new MarkerImpl.MarkerImplBuilder()
                .markerIconName(markerIconName)
                .placePreview(new PlacePreview(place, getLanguage(), api))
                .build();
        markers.put(marker.getUuid(), marker);
        showMarker(marker);
        return marker;
    }

    /**
     * Same flow as addMarkers, with the given icon on every marker. On failure the callback
     * receives the empty list.
     */
    @Override
    public void addMarker(@NonNull Placelist placelist, @NonNull final String markerIconName, @NonNull final PellatroMap.OnMarkersAdded onMarkersAdded) {
        final List<Marker> markerList = new ArrayList<>();
        api.getPlacesForPlacelist(placelist.getId(), new ApiCallback<List<Place>>() {
            @Override
            public void onSuccess(@NonNull final List<Place> places) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (Place place : places) {
                            Marker marker = addMarker(place, markerIconName);
                            markerList.add(marker);
                        }
                        onMarkersAdded.getMarkersAsync(markerList);
                    }
                });
            }
            @Override
            public void onFailure(@NonNull Throwable t) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onMarkersAdded.getMarkersAsync(markerList);
                    }
                });
            }
        });

    }

    /**
     * Defaults to an accessible route.
     */
    @Override
    public void startNavigation(@NonNull DirectionPoint to, @NonNull DirectionOptions directionOptions, @NonNull OnNavigationUpdateListener onNavigationUpdateListener) throws NavigationException {
        startNavigation(to, true, directionOptions, onNavigationUpdateListener);
    }

    /**
     * Requires a known location with a floor, otherwise throws. A running navigation is stopped
     * first. navigationWillStart fires before the request, and navigationDidStart fires only after
     * the route is drawn on the main thread; a failed request goes to navigationDidFail there.
     */
    @Override
    public void startNavigation(@NonNull final DirectionPoint to, boolean accessible, @NonNull final DirectionOptions directionOptions, @NonNull final OnNavigationUpdateListener onNavigationUpdateListener) throws NavigationException {
        if (userLocation == null || userLocation.getFloor() == null) {
            throw new NavigationException();
        }

        if (navigation != null) {
            stopNavigation();
        }

        onNavigationUpdateListener.navigationWillStart();

        LatLngFloor currentPosition = new LatLngFloor(
                                    userLocation.getLatitude(),
                                    userLocation.getLongitude(),
                                    userLocation.getFloor()
                            );

        // onSuccess assigns navigation on the callback thread, and the route is drawn later from
        // the main thread by startNavigationUpdates.
        final ApiCallback<Direction> directionCallback = new ApiCallback<Direction>() {
            @Override
            public void onSuccess(@NonNull final Direction direction) {
                navigation = new NavigationState(direction, to, directionOptions);
                startNavigationUpdates(navigation, onNavigationUpdateListener);
            }

            @Override
            public void onFailure(@NonNull final Throwable t) {
                new Handler(Looper.getMainLooper()).post(() -> onNavigationUpdateListener.navigationDidFail(t));
            }
        };

        // The direction request goes through an api fetched from the factory with this map's
        // configuration, not through the field.
        PellatroApi api = PellatroApiFactory.getApi(configuration);
        api.getDirection(currentPosition, to, accessible, directionCallback);
    }

    /**
     * The last raw location is pushed back before the routes are cleared, since navigation had
     * been pushing snapped positions.
     */
    @Override
    public void stopNavigation() {
        this.navigation = null;
        this.navigationListener = null;
        refreshUserLocation();
        removeDirection();
        pellatroView.clearRoutes();
    }

    /**
     * The loader picks the venue to show from the venue features, bounds, centre and padding, and
     * the result is handled on the main thread. If the loader reports null, the open venue closes.
     */
    void centerOnVenueBounds(@NonNull LatLngFloor coordinate, double padding, @NonNull LatLngBounds bounds) {
        venueLoader.findVisibleVenue(venuesFeatures, bounds, coordinate, Double.valueOf(padding), venueId -> postVenueDetected(venueId));
    }

    /**
     * Called by the view. If venues are already loaded this completes readiness; otherwise
     * onVenuesLoaded will.
     */
    void onViewReady() {
        viewReady = true;
        if (venuesLoaded) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyMapReady();
                }
            });
        }
    }

    /**
     * Pushes language, icons and the venue features to the view again, because the venues may have
     * arrived before the view existed. mapReady is set before the callbacks run, so a callback
     * added from inside one runs immediately instead of joining the list being iterated.
     */
    private void notifyMapReady() {
        pellatroView.setVenuesLanguage(preferredLanguage);
        setMapIcons(mapIcons);
        applyHiddenVenues(venuesFeatures, hiddenVenueIds);
        pellatroView.cameraIdleListener.onCameraIdle();
        mapReady = true;
        notifyReadyCallbacksAsync(readyCallbacks);
    }

    /**
     * Type 0 marks a plain map click. Dispatch is posted, so listeners run on the main thread
     * after the current event.
     */
    void dispatchClick(@NonNull LatLngFloor clickPoint, final boolean longClick) {
        final ClickEvent clickEvent = new ClickEvent.Builder().latLngFloor(clickPoint).type(0).build();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatchClickEvent(longClick, clickEvent);
            }
        });
    }

    private void dispatchClickEvent(boolean longClick, ClickEvent clickEvent) {
        if (longClick) {
            for (OnLongClickListener listener : longClickListeners) {
                listener.onLongClickEvent(clickEvent);
            }
        } else {
            for (OnClickListener listener : clickListeners) {
                listener.onClickEvent(clickEvent);
            }
        }
    }

    /**
     * Type 2 marks a venue preview. The title prefers the property for the current language, for
     * example title_fr, and falls back to title. The feature must carry default-center and
     * default-zoom, which are read without checks.
     */
    void dispatchVenuePreviewClick(@NonNull LatLngFloor clickPoint, @NonNull Feature clickedFeature, boolean longClick) {
        String id = clickedFeature.getStringProperty("_id");
        String title = clickedFeature.getStringProperty("title_" + getLanguage());
        if (title == null) {
            title = clickedFeature.getStringProperty("title");
        }
        String iconUrl = clickedFeature.getStringProperty("icon-url");
        JsonObject jsonCenter = clickedFeature.getProperty("default-center").getAsJsonObject();
        Double latitude = jsonCenter.get("latitude").getAsDouble();
        Double longitude = jsonCenter.get("longitude").getAsDouble();
        LatLng latLng = new LatLng(latitude, longitude);
        Double zoom = clickedFeature.getNumberProperty("default-zoom").doubleValue();

        ClickEvent clickEvent = new ClickEvent.Builder()
                .latLngFloor(clickPoint)
                .type(2)
                .data(new VenuePreview(id, title, iconUrl, latLng, zoom, api))
                .build();

        if (longClick) {
            for (OnLongClickListener listener : longClickListeners) {
                listener.onLongClickEvent(clickEvent);
            }
        } else {
            for (OnClickListener listener : clickListeners) {
                listener.onClickEvent(clickEvent);
            }
        }
    }

    /**
     * Sorts the caller's list in place and takes the lowest-ordered feature, so a promoted place
     * beats an overlapping unpromoted one. Type 1 marks a place preview, and its zoom is fixed at
     * 18.
     */
    void dispatchPlaceClick(@NonNull LatLngFloor clickPoint, @NonNull List<Feature> features, boolean longClick) {
        Collections.sort(features, (first, second) -> compareByOrder(first, second));
        Feature clickedFeature = features.get(0);

        String id = clickedFeature.getStringProperty("_id");
        String title = clickedFeature.getStringProperty("title_" + getLanguage());
        if (title == null) {
            title = clickedFeature.getStringProperty("title");
        }
        String subtitle = clickedFeature.getStringProperty("subtitle_" + getLanguage());
        if (subtitle == null) {
            subtitle = clickedFeature.getStringProperty("subtitle");
        }
        String iconUrl = clickedFeature.getStringProperty("icon-url");
        JsonObject jsonCenter = clickedFeature.getProperty("default-center").getAsJsonObject();
        Double latitude = jsonCenter.get("latitude").getAsDouble();
        Double longitude = jsonCenter.get("longitude").getAsDouble();
        Double floor = clickedFeature.getNumberProperty("floor").doubleValue();
        LatLngFloor latLngFloor = new LatLngFloor(latitude, longitude, floor);
        Double zoom = 18D;

        ClickEvent clickEvent = new ClickEvent.Builder()
                .latLngFloor(clickPoint)
                .type(1)
                .data(new PlacePreview(id, title, subtitle, iconUrl, latLngFloor, zoom, api))
                .build();

        if (longClick) {
            for (OnLongClickListener listener : longClickListeners) {
                listener.onLongClickEvent(clickEvent);
            }
        } else {
            for (OnClickListener listener : clickListeners) {
                listener.onClickEvent(clickEvent);
            }
        }
    }

    /**
     * The custom-prefixed order, set for promoted places, takes precedence over the feature's own
     * order. Example: a promoted place at index 0 against a plain place with order 5 gives 0 - 5 =
     * -5, so the promoted one sorts first. intValue drops fractions, so 2.7 and 2.1 compare equal.
     */
    private static int compareByOrder(Feature o1, Feature o2) {
        Number order1 = o1.getNumberProperty(PellatroConstants.withCustomPrefix("order"));
        if (order1 == null) {
            order1 = o1.getNumberProperty("order");
        }
        Number order2 = o2.getNumberProperty(PellatroConstants.withCustomPrefix("order"));
        if (order2 == null) {
            order2 = o2.getNumberProperty("order");
        }
        // Features without an order are ranked at 1000
        if (order1 == null) {
            order1 = 1000;
        }
        if (order2 == null) {
            order2 = 1000;
        }
        return order1.intValue() - order2.intValue();
    }

    /**
     * Order matters, because each later step overrides the earlier one. Preferred universe, then
     * the stored per-venue universe. Preferred language, then the per-venue language. Preferred
     * floor, then the user's floor when follow mode is on. Example: preferred floor 2 with the
     * user on floor 0 while following leaves the state on floor 0.
     */
    private VenueState applyPendingState(@NonNull VenueState venueState) {
        if (preferredUniverse != null) {
            if (venueState.setUniverse(preferredUniverse)) {
                // Cleared only if this venue accepted it, so a universe this venue rejects is kept
                // for the next venue entered.
                preferredUniverse = null;
            }
        }
        if (venueUniverses.containsKey(venueState.getVenue().getId())) {
            venueState.setUniverse(venueUniverses.get(venueState.getVenue().getId()));
            venueUniverses.remove(venueState.getVenue().getId());
        }

        if (preferredLanguage != null) {
            venueState.setLanguage(preferredLanguage);
        }

        if (venueLanguages.containsKey(venueState.getVenue().getId())) {
            venueState.setLanguage(venueLanguages.get(venueState.getVenue().getId()));
        }

        if (preferredFloorNumber != null) {
            if (venueState.setFloor(preferredFloorNumber)) {
                preferredFloorNumber = null;
            }
        }

        if (followUserMode != FollowUserMode.NONE && userLocation != null && userLocation.getFloor() != null) {
            venueState.setFloor(userLocation.getFloor());
        }

        return venueState;
    }

    /**
     * Reads the provider's last location, restyles it against the floor on screen and stores it. A
     * null reply replaces the stored location with null.
     */
    @Nullable
    IndoorLocation pullLastLocation() {
        if (locationProvider != null) {
            updateFloorVisibility(locationProvider.getLastLocation(), getFloor() != null ? getFloor().getNumber() : null);
            this.userLocation = locationProvider.getLastLocation();
            return userLocation;
        }
        return null;
    }

    /**
     * Runs after every content apply. It redraws floor-filtered markers, restyles the user dot,
     * draws the direction and navigation segments for this floor, and only then tells the
     * listeners.
     */
    @MainThread
    private void onFloorChanged(@Nullable Floor floor) {
        redrawMarkers(new ArrayList<Marker>(markers.values()));
        updateFloorVisibility(userLocation, getFloor() != null ? getFloor().getNumber() : null);
        showDirectionForFloor(direction, floor != null ? floor.getNumber() : null);
        showNavigationRoutes(navigation, floor != null ? floor.getNumber() : null);
        notifyFloorChange(floor);
    }

    /**
     * Clicks on user markers reach the listeners. Direction markers and connectors do not. For a
     * ZoomedMarker, the value stored as zoom, which addConnectorMarker fills with the connector's
     * other floor, is used as a floor number, and follow mode is reset.
     */
    void onMarkerIdClicked(@NonNull String markerId) {
        final Marker marker = markers.get(markerId);
        if (marker == null) {
            return;
        }
        if (marker instanceof MarkerImpl && !directionMarkers.contains(marker)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyMarkerClick(marker);
                }
            });
        }
        if (marker instanceof ZoomedMarker) {
            Double zoom = ((ZoomedMarker) marker).getZoom();
            setFloorNumber(zoom, true);
        }
    }

    private void notifyMarkerClick(Marker marker) {
        for (OnMarkerClickListener listener : markerClickListeners) {
            listener.onMarkerClick(marker);
        }
    }

    /**
     * Runs the callback synchronously when the map is already ready; otherwise it waits for
     * notifyMapReady.
     */
    void addOnPellatroReadyCallback(PellatroView.OnPellatroReadyCallback readyCallback) {
        if (mapReady) {
            readyCallback.onPellatroReady(this);
        } else {
            readyCallbacks.add(readyCallback);
        }
    }

    /**
     * Requires at least one route with a non-empty path, because the first point is read without
     * checks. The end marker is added before the start marker, and both are tracked in
     * directionMarkers.
     */
    @Override
    public void setDirection(@NonNull Direction direction, @NonNull DirectionOptions directionOptions) {
        if (this.direction != null) {
            removeDirection();
        }
        this.direction = direction;
        boolean cameraReady = true;
        Route startRoute = direction.getRoutes().get(0);
        Double startFloor = startRoute.getFloor();
        LatLngFloor startPoint = new LatLngFloor(startRoute.getPath().get(0), startFloor);

        if (directionOptions.isCenterOnStart()) {
            pellatroView.moveCamera(startPoint, 18, 500);
            // A floor switch loads content asynchronously, and onFloorChanged then draws this
            // direction's routes for the new floor. That is why drawing is deferred here.
            if (!Floor.areSameFloor(startFloor, getFloor())) {
                setFloorNumber(startFloor, true);
                cameraReady = false;
            }
        }
        if (directionOptions.isDisplayEndMarker()) {
            Route lastRoute = direction.getRoutes().get(direction.getRoutes().size() - 1);
            LatLng center = lastRoute.getPath().get(lastRoute.getPath().size() - 1);
            directionMarkers.add(addMarker(new LatLngFloor(center, lastRoute.getFloor()), directionOptions.getEndMarkerIconName()));
        }
        if (directionOptions.isDisplayStartMarker()) {
            directionMarkers.add(addMarker(startPoint, directionOptions.getStartMarkerIconName()));
        }

        showDirectionRoutes(direction);
        // Draws the routes now only when the start floor needs no switch. A floorless start also
        // draws now.
        if (startFloor == null || (Floor.areSameFloor(startFloor, getFloor()) && cameraReady)) {
            showDirectionForFloor(direction, getFloor() != null ? getFloor().getNumber() : null);
        }
    }

    /**
     * Unlike the one-argument form, this activates the location component with the given options
     * before listening.
     */
    @MainThread
    @Override
    public void setIndoorLocationProvider(@NonNull IndoorLocationProvider indoorLocationProvider,
                                          @NonNull LocationComponentOptions locationComponentOptions,
                                          @NonNull LocationComponentOptions navigationLocationComponentOptions,
                                          boolean navigationLocation) {
        locationProvider = indoorLocationProvider;
        pellatroView.activateLocationComponent(locationComponentOptions, navigationLocationComponentOptions, navigationLocation);
        locationProvider.addListener(this);
    }

    /**
     * The padded overloads only move the camera and leave floor and follow mode unchanged.
     */
    @UiThread
    @Override
    public void centerOnPlace(@NonNull Place place, double extraPadding, int duration) {
        pellatroView.zoomToPlace(place, extraPadding, duration);
    }

    @UiThread
    @Override
    public void centerOnVenue(@NonNull Venue venue, double extraPadding, int duration) {
        pellatroView.zoomToVenue(venue, extraPadding, duration);
    }

    @UiThread
    @Override
    public void centerOnPlace(@NonNull PlacePreview placePreview, double extraPadding, int duration) {
        pellatroView.zoomToPlacePreview(placePreview, extraPadding, duration);
    }

    /**
     * Switches to the preview's floor first; like centerOnPlace, this resets follow mode.
     */
    @UiThread
    @Override
    public void centerOnPlace(@NonNull PlacePreview placePreview, int duration) {
        if (!Floor.areSameFloor(placePreview.getDefaultCenter().getFloor(), getFloor())) {
            setFloorNumber(placePreview.getDefaultCenter().getFloor(), true);
        }
        pellatroView.zoomToPlacePreview(placePreview, duration);
    }

    @UiThread
    @Override
    public void centerOnVenue(@NonNull VenuePreview venuePreview, int duration) {
        pellatroView.zoomToVenuePreview(venuePreview, duration);
    }

    @UiThread
    @Override
    public void centerOnVenue(@NonNull VenuePreview venuePreview, double extraPadding, int duration) {
        pellatroView.zoomToVenuePreview(venuePreview, extraPadding, duration);
    }

    /**
     * pendingVenueId is set before anything else, so a later request replaces this one even if
     * this reply arrives last. A cached state skips the metadata request, and the will-enter
     * notice is posted, so it runs after this call returns.
     */
    private void enterVenue(@NonNull String venueId) {
        this.pendingVenueId = venueId;
        final VenueState venueState = getVenueState(venueId);
        if (venueState == null) {
            fetchVenueState(venueId, new VenueStateCallback() {
                @Override
                public void onVenueState(VenueState fetchedState) {
                    onVenueStateFetched(fetchedState);
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    announceCachedVenueEnter(venueState);
                }
            });
            loadVenueContent(applyPendingState(venueState));
        }
    }

    /**
     * Runs on the main thread. The will-enter notification is posted to run after this call.
     */
    private void onVenueStateFetched(final VenueState venueState) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                announceVenueEnter(venueState);
            }
        });
        loadVenueContent(applyPendingState(venueState));
    }

    /**
     * The periodic refresh is cancelled before exitVenue clears the state it reads.
     */
    private void closeVenue() {
        if (currentVenueState == null) {
            return;
        }
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
        }
        exitVenue();
    }

    /**
     * A non-null id always goes to enterVenue, also when it names the venue already open.
     */
    private void selectVenue(@Nullable String venueId) {
        if (venueId == null) {
            if (currentVenueState != null) {
                closeVenue();
            }
        } else {
            enterVenue(venueId);
        }
    }

    private void notifyVenueWillEnter(@NonNull Venue venue) {
        for (OnVenueEnterListener listener : venueEnterListeners) {
            listener.onVenueWillEnter(venue);
        }
    }

    /**
     * Both entry paths announce will-enter the same way; the cached path calls
     * announceCachedVenueEnter.
     */
    private void announceVenueEnter(VenueState venueState) {
        notifyVenueWillEnter(venueState.getVenue());
    }

    private void announceCachedVenueEnter(VenueState venueState) {
        notifyVenueWillEnter(venueState.getVenue());
    }

    private void setMapIcons(@NonNull List<PellatroIcon> icons) {
        pellatroView.addIcons(icons);
    }

    private void onVenueDetected(String venueId) {
        selectVenue(venueId);
    }

    /**
     * Cancels any earlier schedule, then refreshes now and every configured interval. postDelayed
     * takes milliseconds, so 60000 gives one refresh a minute until closeVenue removes the
     * callback. The runnable reposts itself each time it runs.
     */
    private void startVenueRefresh(final Venue venue) {
        if (handler != null && refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
        }
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshVenueMetadata(venue);
                handler.postDelayed(this, configuration.getRefreshInterval());
            }
        };
        handler.postDelayed(refreshRunnable, configuration.getRefreshInterval());

        refreshVenueMetadata(venue);
    }

    /**
     * The reply is applied to whatever venue is open when it arrives, not to the venue passed in.
     * If none is open, it is dropped.
     */
    private void refreshVenueMetadata(Venue venue) {
        dataSource.getVenueMetadata(venue.getId(), false, true, new GeoJsonApiCallback<VenueMetadataResponse>() {
            @Override
            public void onSuccess(@Nullable final VenueMetadataResponse response) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentVenueState == null) {
                            return;
                        }
                        if (response != null) {
                            updateVenueMetadata(currentVenueState, response);
                        }
                        // The content is refetched after the metadata is applied, so floor changes
                        // in the metadata are visible in this pass.
                        refreshVenueContent(currentVenueState);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.e("io.pellatro.map", "Error updating venue " + (t != null ? t.getLocalizedMessage() : "Unresolved error"));
            }
        });
    }

    /**
     * May run on a callback thread, so readiness is posted to the main looper.
     */
    private void onVenuesLoaded() {
        venuesLoaded = true;
        if (viewReady) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyMapReady();
                }
            });
        }
    }

    private void postVenueDetected(final String venueId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onVenueDetected(venueId);
            }
        });
    }

    /**
     * Pushes the stored raw location back to the view if one exists.
     */
    private void refreshUserLocation() {
        if (userLocation != null) {
            pellatroView.pushLocation(userLocation);
        }
    }

    /**
     * A quiet reload for the periodic refresh. It replaces layers and features and redraws for the
     * state's floor, without resetting layers or sending universe or venue notifications. A null
     * reply is dropped before posting.
     */
    private void refreshVenueContent(@NonNull final VenueState venueState) {
        final String venueId = venueState.getVenue().getId();
        final String universeId = venueState.getUniverse().getId();
        final Double floorNumber = venueState.getFloor().getNumber();
        dataSource.getVenueContent(venueId, universeId, floorNumber, false, true, new GeoJsonApiCallback<VenueContentResponse>() {
            @Override
            public void onSuccess(@Nullable final VenueContentResponse response) {
                if (response == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        currentVenueState = venueState;
                        layers = new ArrayList<>();
                        for (Layer layer : response.getLayers()) {
                            // Only GeoJSON layers get a style sheet, looked up by id in the venue
                            // state. Other layers pass through unchanged.
                            if (layer.getType().equals("GeoJSON")) {
                                layer.setStyleSheet(currentVenueState.getStyleSheet(layer.getStyleSheetId()));
                            }
                            layers.add(layer);
                        }
                        venueFeatures = response.getFeatureCollection();

                        applyLayers(currentVenueState.getFloor(), layers, venueFeatures);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.e("io.pellatro.map", "Error retrieving venue content : " + (t != null ? t.getLocalizedMessage() : "Unresolved error"));
            }
        });
    }

    /**
     * Reloads after a universe switch. The venue layer is hidden and shown again before drawing,
     * so old-universe content is cleared; then universe, floors and floor listeners are told.
     */
    private void loadUniverseContent(@NonNull final VenueState venueState) {
        final String venueId = venueState.getVenue().getId();
        final String universeId = venueState.getUniverse().getId();
        final Double floorNumber = venueState.getFloor().getNumber();
        dataSource.getVenueContent(venueId, universeId, floorNumber, true, false, new GeoJsonApiCallback<VenueContentResponse>() {
            @Override
            public void onSuccess(@Nullable final VenueContentResponse response) {
                if (response == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        currentVenueState = venueState;
                        resetVenueLayers();
                        layers = new ArrayList<>();
                        for (Layer layer : response.getLayers()) {
                            if (layer.getType().equals("GeoJSON")) {
                                layer.setStyleSheet(currentVenueState.getStyleSheet(layer.getStyleSheetId()));
                            }
                            layers.add(layer);
                        }
                        venueFeatures = response.getFeatureCollection();

                        applyLayers(currentVenueState.getFloor(), layers, venueFeatures);
                        notifyUniverseChange(currentVenueState.getUniverse());
                        setFloors(venueState.getFloors());
                        notifyFloorChange(venueState.getFloor());
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.e("io.pellatro.map", "Error retrieving venue content : " + (t != null ? t.getLocalizedMessage() : "Unresolved error"));
            }
        });
    }

    /**
     * Enters the venue when the content arrives. Unlike the other loaders, the null check runs on
     * the main thread, after posting.
     */
    private void loadVenueContent(@NonNull final VenueState venueState) {
        final String venueId = venueState.getVenue().getId();
        final String universeId = venueState.getUniverse().getId();
        final Double floorNumber = venueState.getFloor().getNumber();
        dataSource.getVenueContent(venueId, universeId, floorNumber, true, false, new GeoJsonApiCallback<VenueContentResponse>() {
            @Override
            public void onSuccess(@Nullable final VenueContentResponse response) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            return;
                        }
                        // Only enter the venue if it is still the one that was requested
                        if (pendingVenueId != null && pendingVenueId.equals(venueState.getVenue().getId())) {
                            // Clearing the pending id here makes a second reply for the same venue
                            // fall through to the exit branch.
                            pendingVenueId = null;
                            currentVenueState = venueState;
                            layers = new ArrayList<>();
                            for (Layer layer : response.getLayers()) {
                                if (layer.getType().equals("GeoJSON")) {
                                    layer.setStyleSheet(currentVenueState.getStyleSheet(layer.getStyleSheetId()));
                                }
                                layers.add(layer);
                            }
                            venueFeatures = response.getFeatureCollection();

                            // Marks the venue as hidden in the venue list, so its outline is
                            // hidden while it is open.
                            hiddenVenueIds.put(currentVenueState.getVenue().getId(), true);
                            pellatroView.setPlacesLanguage(venueState.getLanguage());

                            applyHiddenVenues(venuesFeatures, hiddenVenueIds);
                            applyLayers(currentVenueState.getFloor(), layers, venueFeatures);
                            startVenueRefresh(currentVenueState.getVenue());

                            // Listener order: enter, universes, universe, floors, then floor. The
                            // content is already drawn before the first of these.
                            notifyVenueEnter(venueState.getVenue());
                            notifyUniversesChange(venueState.getUniverses());
                            notifyUniverseChange(venueState.getUniverse());
                            setFloors(venueState.getFloors());
                            notifyFloorChange(venueState.getFloor());
                            return;
                        }
                        // A reply that lost to a newer request tells exit listeners about this
                        // venue, which had already been announced as will-enter.
                        notifyVenueExit(venueState.getVenue());
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.e("io.pellatro.map", "Error retrieving venue content : " + (t != null ? t.getLocalizedMessage() : "Unresolved error"));
            }
        });
    }

    /**
     * Floor-change reload. The layers are not reset, and only floor listeners are told, after the
     * redraw.
     */
    private void loadFloorContent(@NonNull final VenueState venueState) {
        final String venueId = venueState.getVenue().getId();
        final String universeId = venueState.getUniverse().getId();
        final Double floorNumber = venueState.getFloor().getNumber();
        dataSource.getVenueContent(venueId, universeId, floorNumber, true, false, new GeoJsonApiCallback<VenueContentResponse>() {
            @Override
            public void onSuccess(@Nullable final VenueContentResponse response) {
                if (response == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        currentVenueState = venueState;
                        layers = new ArrayList<>();
                        for (Layer layer : response.getLayers()) {
                            if (layer.getType().equals("GeoJSON")) {
                                layer.setStyleSheet(currentVenueState.getStyleSheet(layer.getStyleSheetId()));
                            }
                            layers.add(layer);
                        }
                        venueFeatures = response.getFeatureCollection();

                        applyLayers(currentVenueState.getFloor(), layers, venueFeatures);
                        notifyFloorChange(venueState.getFloor());
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.e("io.pellatro.map", "Error retrieving venue content : " + (t != null ? t.getLocalizedMessage() : "Unresolved error"));
            }
        });
    }

    /**
     * ZoomedMarkers are only created by addConnectorMarker, so this removes the connectors of the
     * direction being removed. Candidates are collected first because removeMarker changes the
     * map.
     */
    private void removeRouteMarkers() {
        List<Marker> remMarkers = new ArrayList<>();
        for (Map.Entry<String, Marker> m : markers.entrySet()) {
            if (m.getValue() instanceof ZoomedMarker) {
                remMarkers.add(m.getValue());
            }
        }
        for (Marker marker : remMarkers) {
            removeMarker(marker);
        }
    }

    private void resetVenueLayers() {
        pellatroView.hideVenueLayer();
        pellatroView.showVenueLayer();
    }

    /**
     * Clears every drawn marker, then re-adds only those that belong on the floor now shown.
     */
    private void redrawMarkers(@NonNull List<Marker> markers) {
        pellatroView.clearMarkers();
        updateMarkerVisibility(markers);
    }

    /**
     * Assumes a venue is open. currentVenueState is cleared last, so exit listeners can still read
     * getVenue, while floor, floors and universes have already been emptied.
     */
    private void exitVenue() {
        hiddenVenueIds.remove(currentVenueState.getVenue().getId());
        applyHiddenVenues(venuesFeatures, hiddenVenueIds);
        resetVenueLayers();
        notifyFloorChange((Floor) null);
        setFloors(new ArrayList<Floor>());
        notifyUniversesChange(new ArrayList<Universe>());
        notifyVenueExit(currentVenueState.getVenue());
        currentVenueState = null;
        venueFeatures = null;
        layers = null;
    }

    /**
     * The initial state is resolved first, and venues are requested only after that. The venues
     * response is used without a null check. When venues can't be had, the map still becomes ready,
     * with no venues until a refresh.
     */
    private void initialize(@NonNull final MapDataSource dataSource, @NonNull PellatroApi api, @NonNull MapOptions mapOptions, @NonNull final MapInitParams.InitCallback callback) {
        // On failure an empty collection is substituted once, so readiness is reached and later
        // code can rely on venuesFeatures being set.
        final GeoJsonApiCallback<VenuesResponse> venuesCallback = new GeoJsonApiCallback<VenuesResponse>() {
            @Override
            public void onSuccess(@Nullable VenuesResponse response) {
                venuesFeatures = response.getFeatureCollection();
                mapIcons = response.getPellatroIcons();
                onVenuesLoaded();
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.e("io.pellatro.map", "Error fetching venues: " + (t != null ? t.getLocalizedMessage() : "Unresolved error"));
                if (!venuesLoaded) {
                    venuesFeatures = FeatureCollection.fromFeatures(new ArrayList<Feature>());
                    mapIcons = new ArrayList<>();
                    onVenuesLoaded();
                }
            }
        };

        // The venue request waits for the initial parameters, since its filter comes from them.
        loadInitialState(mapOptions, api, new LoadCallback<MapInitParams>() {
            @Override
            public void onLoaded(MapInitParams result) {
                initialize(dataSource, venuesCallback, callback, result);
            }
        });
    }

    /**
     * A null language leaves the preferred language as it was. Floor and universe are copied even
     * when null. The init callback runs right after the venue request starts, before any venue has
     * arrived.
     */
    private void initialize(@NonNull MapDataSource dataSource, @NonNull GeoJsonApiCallback<VenuesResponse> venuesCallback, @NonNull MapInitParams.InitCallback callback, @NonNull MapInitParams result) {
        this.initialState = result;
        if (initialState.language != null) {
            this.preferredLanguage = initialState.language;
        }
        this.preferredFloorNumber = initialState.floorNumber;
        this.preferredUniverse = initialState.universe;
        dataSource.getVenuesGeojson(result.venuesFilter, true, false, venuesCallback);

        callback.onInitialized(result);
    }

    private void displayRoutes(@NonNull List<Route> routes) {
        pellatroView.displayRoutes(routes);
    }

    private void notifyFloorChange(@Nullable Floor floor) {
        for (OnFloorChangeListener listener : floorChangeListeners) {
            listener.onFloorChange(floor);
        }
    }

    private void notifyFloorWillChange(@Nullable Floor floor) {
        for (OnFloorChangeListener listener : floorChangeListeners) {
            listener.onFloorWillChange(floor);
        }
    }

    /**
     * Each callback runs once and is then removed, and null entries are removed too. Removal goes
     * through the iterator so the list can shrink during the loop.
     */
    private void notifyReadyCallbacks(List<PellatroView.OnPellatroReadyCallback> readyCallbacks) {
        Iterator<PellatroView.OnPellatroReadyCallback> iterator = readyCallbacks.iterator();
        while(iterator.hasNext()) {
            PellatroView.OnPellatroReadyCallback onPellatroReadyCallback = iterator.next();
            if (onPellatroReadyCallback != null) {
                onPellatroReadyCallback.onPellatroReady(this);
            }
            iterator.remove();
        }
    }

    /**
     * Posted, so ready callbacks run after notifyMapReady has returned.
     */
    private void notifyReadyCallbacksAsync(final List<PellatroView.OnPellatroReadyCallback> readyCallbacks) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyReadyCallbacks(readyCallbacks);
            }
        });
    }

    private void notifyUniverseChange(@NonNull Universe universe) {
        for (OnUniverseChangeListener listener : universeChangeListeners) {
            listener.onUniverseChange(universe);
        }
    }

    private void notifyUniverseWillChange(@NonNull Universe universe) {
        for (OnUniverseChangeListener listener : universeChangeListeners) {
            listener.onUniverseWillChange(universe);
        }
    }

    private void notifyUniversesChange(@NonNull List<Universe> universes) {
        for (OnUniverseChangeListener listener : universeChangeListeners) {
            listener.onUniversesChange(universes);
        }
    }

    private void notifyVenueEnter(@NonNull Venue venue) {
        for (OnVenueEnterListener listener : venueEnterListeners) {
            listener.onVenueEnter(venue);
        }
    }

    private void notifyVenueExit(@NonNull Venue venue) {
        for (OnVenueExitListener listener : venueExitListeners) {
            listener.onVenueExit(venue);
        }
    }

    /**
     * Only states fetched since the last cache-clearing refresh are found.
     */
    @Nullable
    private VenueState getVenueState(@NonNull String venueId) {
        return venueStates.get(venueId);
    }

    /**
     * Writes is-hidden into each venue feature in place, true when its _id is in the map. The
     * whole collection is then sent to the view again.
     */
    private void applyHiddenVenues(@NonNull FeatureCollection featureCollection, @NonNull Map<String, Boolean> hiddenVenueIds) {
        if (featureCollection.features() == null) {
            return;
        }
        for (int i = 0; i < featureCollection.features().size(); i++ ) {
            Feature feature = featureCollection.features().get(i);
            feature.addBooleanProperty("is-hidden", hiddenVenueIds.containsKey(feature.getStringProperty("_id")));
        }
        pellatroView.displayFeatures(featureCollection);
    }

    /**
     * Also runs onFloorChanged, so markers, routes and floor listeners follow every content apply.
     */
    private void applyLayers(@Nullable Floor floor, @NonNull List<Layer> layers, @NonNull FeatureCollection venueFeatures) {
        applyLayers(layers, venueFeatures);
        onFloorChanged(floor);
    }

    private void applyLayers(@NonNull List<Layer> layers, @NonNull FeatureCollection venueFeatures) {
        applyPromotedPlaces(venueFeatures, invisiblePromotedPlaces, visiblePromotedPlaces);
        applyPlaceStyles(venueFeatures, placeStyles);
        pellatroView.displayLayers(layers, venueFeatures);
    }

    /**
     * Same preparation as applyLayers, but it only resets the features, for changes that leave the
     * layers intact.
     */
    private void applyVenueFeatures(@NonNull FeatureCollection venueFeatures) {
        applyPromotedPlaces(venueFeatures, invisiblePromotedPlaces, visiblePromotedPlaces);
        applyPlaceStyles(venueFeatures, placeStyles);
        pellatroView.setFeatures(venueFeatures);
    }

    /**
     * Visible promoted places get a custom order equal to their promotion index. Invisible ones
     * already present are noted. Any other feature loses its custom order, and is dropped if it
     * was synthetic. Example: ids [p1, p2] with p2 invisible and absent: p1 gets order 0, and p2
     * gains synthetic features with order 1. Once p2 is unpromoted, those features are removed.
     */
    private void applyPromotedPlaces(@NonNull FeatureCollection venueFeatures,
                                     @NonNull Map<String, Place> invisiblePlaces,
                                     @NonNull Map<String, Place> visiblePlaces) {

        if (venueFeatures.features() == null) {
            return;
        }

        List<String> visited = new ArrayList<>();
        List<Feature> toRemove = new ArrayList<>();

        for (int i = 0; i < venueFeatures.features().size(); i++ ) {
            Feature feature = venueFeatures.features().get(i);
            String featureId = feature.getStringProperty("_id");
            if (visiblePlaces.containsKey(featureId)) {
                int index = promotedPlaceIds.indexOf(featureId);
                feature.addNumberProperty(PellatroConstants.withCustomPrefix("order"), index);
            }
            else if (invisiblePlaces.containsKey(featureId)) {
                // The place is there but not visible
                visited.add(featureId);
            } else {
                if (feature.getProperty("was-invisible") != null) {
                    toRemove.add(feature);
                }

                feature.removeProperty(PellatroConstants.withCustomPrefix("order"));
            }
        }

        // Removal happens after the scan, so the index loop above is not shifted.
        for (Feature feature : toRemove) {
            venueFeatures.features().remove(feature);
        }

        for (String placeId : invisiblePlaces.keySet()) {
            if (visited.contains(placeId)) {
                continue;
            }
            Place place = invisiblePlaces.get(placeId);
            List<Feature> features = placeToFeatures(place);
            venueFeatures.features().addAll(features);
        }
    }

    /**
     * The marker point and the polygon share one properties object. Only a Polygon geometry gets
     * an area feature; a place with any other geometry shows as a point only. Its order is the
     * plain order key, taken from the promotion index.
     */
    private List<Feature> placeToFeatures(Place place) {

        if (place == null) {
            return new ArrayList<>();
        }
        List<Feature> features = new ArrayList<>();

        JsonObject properties = new JsonObject();

        for (Translation translation : place.getTranslations()) {
            properties.addProperty("title_" + translation.getLanguage(), translation.getTitle());
            properties.addProperty("subtitle_" + translation.getLanguage(), translation.getSubtitle());
        }
        properties.addProperty("_id", place.getId());
        properties.addProperty("icon-url", place.getIconUrl());
        properties.addProperty("is-clickable", place.getClickable());
        properties.addProperty("order", promotedPlaceIds.indexOf(place.getId()));
        properties.addProperty("fill-color", place.getFillColor());
        properties.addProperty("fill-opacity", place.getFillOpacity());
        properties.addProperty("stroke-color", place.getStrokeColor());
        properties.addProperty("stroke-opacity", place.getStrokeOpacity());
        properties.addProperty("stroke-width", place.getStrokeWidth());
        properties.addProperty("was-invisible", true);
        properties.addProperty("object-class", "place");
        properties.addProperty("marker-display", place.getMarkerDisplay());
        properties.addProperty("polygon-display", true);

        Point markerPoint = Point.fromLngLat(place.getMarkerCoordinate().getLongitude(), place.getMarkerCoordinate().getLatitude());
        features.add(Feature.fromGeometry(markerPoint, properties));

        if (place.getGeometry() instanceof Polygon) {
            features.add(Feature.fromGeometry(place.getGeometry(), properties));
        }

        return features;
    }

    /**
     * Each feature either gains or loses the custom-prefixed style keys on every pass, so a
     * removed style disappears at the next apply.
     */
    private void applyPlaceStyles(@NonNull FeatureCollection featureCollection, @NonNull Map<String, Style> styles) {
        if (featureCollection.features() == null) {
            return;
        }
        for (int i = 0; i < featureCollection.features().size(); i++ ) {
            Feature feature = featureCollection.features().get(i);
            Style style = styles.get(feature.getStringProperty("_id"));
            if (style != null) {
                applyStyle(feature, style);
            } else {
                clearStyle(feature);
            }
        }
    }

    /**
     * Styles are written under custom-prefixed keys, so the feature's own properties survive and
     * clearStyle can restore them by removing the same keys.
     */
    private void applyStyle(@NonNull Feature feature, Style style) {
        feature.addStringProperty(PellatroConstants.withCustomPrefix("icon-url"), style.getIconName());
        feature.addStringProperty(PellatroConstants.withCustomPrefix("fill-color"), style.getFillColor());
        feature.addNumberProperty(PellatroConstants.withCustomPrefix("fill-opacity"), style.getFillOpacity());
        feature.addNumberProperty(PellatroConstants.withCustomPrefix("stroke-opacity"), style.getStrokeOpacity());
        feature.addNumberProperty(PellatroConstants.withCustomPrefix("stroke-width"), style.getStrokeWidth());
        feature.addStringProperty(PellatroConstants.withCustomPrefix("stroke-color"), style.getStrokeColor());
        feature.addBooleanProperty(PellatroConstants.withCustomPrefix("marker-display"), style.getMarkerDisplay());
        feature.addBooleanProperty(PellatroConstants.withCustomPrefix("polygon-display"), style.getMarkerDisplay());
        feature.addStringProperty(PellatroConstants.withCustomPrefix("title_"), style.getTitle());
    }

    private void clearStyle(@NonNull Feature feature) {
        feature.removeProperty(PellatroConstants.withCustomPrefix("icon-url"));
        feature.removeProperty(PellatroConstants.withCustomPrefix("fill-color"));
        feature.removeProperty(PellatroConstants.withCustomPrefix("fill-opacity"));
        feature.removeProperty(PellatroConstants.withCustomPrefix("marker-display"));
        feature.removeProperty(PellatroConstants.withCustomPrefix("polygon-display"));
        feature.removeProperty(PellatroConstants.withCustomPrefix("stroke-opacity"));
        feature.removeProperty(PellatroConstants.withCustomPrefix("stroke-width"));
        feature.removeProperty(PellatroConstants.withCustomPrefix("stroke-color"));
        feature.removeProperty(PellatroConstants.withCustomPrefix("title_"));
    }

    /**
     * An existing state is returned as it is. The new metadata is not merged here;
     * updateVenueMetadata does that.
     */
    @NonNull
    private VenueState getOrCreateVenueState(@NonNull VenueMetadataResponse venueMetadataResponse) {
        VenueState venueState = venueStates.get(venueMetadataResponse.getVenue().getId());
        if (venueState == null) {
            venueState = new VenueState(venueMetadataResponse.getVenue(),
                    venueMetadataResponse.getAccessibleUniverses(),
                    venueMetadataResponse.getFloorsByUniverseId(),
                    venueMetadataResponse.getStyleSheets());
            venueStates.put(venueMetadataResponse.getVenue().getId(), venueState);
        }
        return venueState;
    }

    /**
     * Bridges the loader's callback type to LoadCallback through a method reference.
     */
    private void loadInitialState(@NonNull MapOptions mapOptions, @NonNull PellatroApi api, @NonNull final LoadCallback<MapInitParams> callback) {
        MapInitParams.load(mapOptions, api, callback::onLoaded);
    }

    /**
     * Icons are registered for any venue. Listeners hear about the open venue only when counts
     * differ, for example 3 cached floors against 4 in the metadata; a same-size change is stored
     * silently. The metadata must hold floors for the current universe id.
     */
    private void updateVenueMetadata(@NonNull VenueState venueState, @NonNull VenueMetadataResponse metadataResponse) {
        setMapIcons(metadataResponse.getPellatroIcons());
        if (currentVenueState == venueState) {
            if (venueState.getUniverses().size() != metadataResponse.getAccessibleUniverses().size()) {
                notifyUniversesChange(metadataResponse.getAccessibleUniverses());
            }
            if (metadataResponse.getFloorsByUniverseId().get(currentVenueState.getUniverse().getId()).size() != currentVenueState.getFloors().size()) {
                setFloors(metadataResponse.getFloorsByUniverseId().get(currentVenueState.getUniverse().getId()));
            }
        }
        venueState.setAccessibleUniverses(metadataResponse.getAccessibleUniverses());
        venueState.setFloorsByUniverseId(metadataResponse.getFloorsByUniverseId());
    }

    /**
     * The alternate style applies only when both floors are known and differ. Example: floor 1.0
     * shown with the user on 2.0. A missing floor on either side, or a match, gets the default
     * style.
     */
    private void updateFloorVisibility(@Nullable IndoorLocation indoorLocation, @Nullable Double paintFloorNumber) {
        if (indoorLocation == null) {
            return;
        }
        if (indoorLocation.getFloor() != null && paintFloorNumber != null && !paintFloorNumber.equals(indoorLocation.getFloor())) {
            pellatroView.applyAlternateLocationStyle();
        } else {
            pellatroView.applyDefaultLocationStyle();
        }
    }

    /**
     * Markers without a floor are always pushed; the others only on a matching floor.
     */
    private void updateMarkerVisibility(@NonNull List<Marker> markers) {
        List<Marker> markersToPush = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.getLatLngFloor().getFloor() != null && !Floor.areSameFloor(marker.getLatLngFloor().getFloor(), getFloor())) {
                continue;
            }
            markersToPush.add(marker);
        }
        pellatroView.addMarkers(markersToPush);
    }

    /**
     * Inside a venue, content reloads only when setFloor reports true, with will-change sent
     * first. Outside, the floor is kept as the preference for the next venue.
     */
    private void setFloorNumber(@Nullable Double floor, boolean resetFollowUser) {
        if (currentVenueState != null) {
            if (currentVenueState.setFloor(floor)) {
                notifyFloorWillChange(currentVenueState.getFloor());
                loadFloorContent(currentVenueState);
            }
        } else {
            this.preferredFloorNumber = floor;
        }
        if (resetFollowUser) {
            setFollowUserMode(FollowUserMode.NONE);
        }
    }

    /**
     * The list is replaced, not edited, so listeners and getFloors callers keep the list they were
     * given.
     */
    private void setFloors(@NonNull List<Floor> floors) {
        this.floors = floors;
        for (OnFloorsChangeListener listener : floorsChangeListeners) {
            listener.onFloorsChange(floors);
        }
    }

    private void showDirectionForFloor(@Nullable Direction direction, Double floorNumber) {
        if (direction == null) {
            return;
        }
        showRouteOnFloor(direction, floorNumber);
    }

    /**
     * Only the floor connectors are placed here. The route lines are drawn by showRouteOnFloor.
     */
    private void showDirectionRoutes(@NonNull Direction direction) {
        for (Route route : direction.getRoutes()) {
            showRouteConnectors(route);
        }
    }

    private void showMarker(@NonNull Marker marker) {
        if (marker.getLatLngFloor().getFloor() == null || Floor.areSameFloor(marker.getLatLngFloor().getFloor(), getFloor())) {
            pellatroView.addMarker(marker);
        }
    }

    /**
     * A route entered from another floor, and not the first one, gets an entry connector at its
     * first point; a route leaving to another floor, and not the last one, gets an exit connector
     * at its last point. Example: fromFloor 0.0 and floor 2.0 give isElevatorUp true and the icon
     * name false-0.0-true- followed by the connector type.
     */
    private void showRouteConnectors(@NonNull Route route) {
        if (route.getFromFloor() != null && !route.getFromFloor().equals(route.getFloor()) && !route.getStart()) {
            if (route.getFromFloor() == null || route.getFloor() == null) {
                return;
            }
            LatLngFloor latLngFloor = new LatLngFloor(route.getPath().get(0), route.getFloor());
            boolean isElevatorUp = route.getFromFloor() < route.getFloor();
            String iconName = "false-" + route.getFromFloor() + "-" + isElevatorUp + "-" + route.getConnectorTypeFrom();
            Bitmap icon = ConnectorIcons.getIcon(context, false, route.getFromFloor(), isElevatorUp, route.getConnectorTypeFrom());
            addConnectorMarker(latLngFloor, iconName, icon, route.getFromFloor());
        }

        if (route.getToFloor() != null && !route.getToFloor().equals(route.getFloor()) && !route.getEnd()) {
            if (route.getToFloor() == null || route.getFloor() == null) {
                return;
            }
            LatLngFloor latLngFloor = new LatLngFloor(route.getPath().get(route.getPath().size() - 1), route.getFloor());
            boolean isElevatorUp = route.getFloor() < route.getToFloor();
            String iconName = "true-" + route.getToFloor() + "-" + isElevatorUp + "-" + route.getConnectorTypeTo();
            Bitmap icon = ConnectorIcons.getIcon(context, true, route.getToFloor(), isElevatorUp, route.getConnectorTypeTo());
            addConnectorMarker(latLngFloor, iconName, icon, route.getToFloor());
        }
    }

    /**
     * The marker is stored at once, but drawn in a posted step after its bitmap is registered
     * under iconName, so the icon exists when the marker is shown. The other floor is stored as
     * the zoom value.
     */
    private Marker addConnectorMarker(@NonNull LatLngFloor latLngFloor, @NonNull final String iconName, @NonNull final Bitmap bitmap, @NonNull Double zoom) {
        final Marker marker = new ZoomedMarker.ZoomedMarkerBuilder().latLngFloor(latLngFloor).markerIconName(iconName).zoom(zoom).build();
        markers.put(marker.getUuid(), marker);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showConnectorMarker(iconName, bitmap, marker);
            }
        });
        return marker;
    }

    private void showConnectorMarker(String iconName, Bitmap bitmap, Marker marker) {
        pellatroView.addIcon(iconName, bitmap);
        showMarker(marker);
    }

    /**
     * Entries pair a route with its drawn segment. Segments whose route has no floor, or matches
     * the given floor, are sent to the view together.
     */
    private void showNavigationRoutes(@Nullable NavigationState navigation, Double floorNumber) {

        if (navigation == null) {
            return;
        }
        List segments = new ArrayList<>();
        for (Map.Entry entry : navigation.routeMarkers.entrySet()) {
            Route route = (Route) entry.getKey();
            if (route.getFloor() != null && !route.getFloor().equals(floorNumber)) {
                continue;
            }
            segments.add(entry.getValue());
        }

        pellatroView.drawPolygons(segments);
    }

    /**
     * Floorless routes appear on every floor. Example: routes on 0.0, 1.0 and null with floor 1.0
     * shown display the last two.
     */
    private void showRouteOnFloor(@NonNull Direction direction, @Nullable Double floorNumber) {
        List<Route> routes = new ArrayList<>();
        for (Route route : direction.getRoutes()) {
            if (route.getFloor() == null || route.getFloor().equals(floorNumber)) {
                routes.add(route);
            }
        }
        displayRoutes(routes);
    }

    /**
     * Posts beginNavigation so drawing and listener calls happen on the main thread.
     */
    private void startNavigationUpdates(@NonNull final NavigationState navigationState, @NonNull final OnNavigationUpdateListener onNavigationUpdateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                beginNavigation(onNavigationUpdateListener, navigationState);
            }
        });
    }

    /**
     * The stored location is run through onIndoorLocationChange right after the direction is set.
     * Since navigation is set, it is snapped and pushed before navigationDidStart fires.
     */
    private void beginNavigation(OnNavigationUpdateListener onNavigationUpdateListener, NavigationState navigationState) {
        navigationListener = onNavigationUpdateListener;
        setDirection(navigationState.direction, navigationState.options);
        onIndoorLocationChange(userLocation);
        onNavigationUpdateListener.navigationDidStart();
    }

    /**
     * The listener decides from the built info. Keeping the route redraws this floor's segments
     * and shows the snapped position. Recomputing shows the raw position and restarts navigation
     * to the same point with the same options; startNavigation stops the current one first.
     */
    private void updateNavigation(IndoorLocation indoorLocation) {
        IndoorLocation snappedIndoorLocation = NavigationUtils.snapToRoute(navigation, indoorLocation);
        NavigationInfo navigationInfo = buildNavigationInfo(navigation, indoorLocation, snappedIndoorLocation);
        boolean shouldRecompute = navigationListener.shouldRecomputeNavigation(navigationInfo);
        if (!shouldRecompute) {
            showNavigationRoutes(navigation, getFloor() != null ? getFloor().getNumber() : null);
            pellatroView.pushLocation(snappedIndoorLocation);
        }
        else {
            refreshUserLocation();
            try {
                startNavigation(navigation.point, navigation.options, navigationListener);
            } catch (NavigationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: direction distance 120 and remaining distance 45 give 75, and the duration is 75 /
     * 1.3, about 57.7. locationDelta is the gap between the reported and snapped positions.
     */
    private NavigationInfo buildNavigationInfo(@NonNull NavigationState navigationState, @NonNull IndoorLocation indoorLocation, @NonNull IndoorLocation snappedIndoorLocation) {
        double remainingDistance = navigationState.getRemainingDistance();

        NavigationInfo navigationInfo = new NavigationInfo();
        navigationInfo.setReportedLocation(indoorLocation);
        navigationInfo.setConstrainedLocation(snappedIndoorLocation);
        navigationInfo.setDistance(navigationState.direction.getDistance() - remainingDistance);
        navigationInfo.setDuration(navigationInfo.getDistance() / 1.3);
        navigationInfo.setLocationDelta(GeometryUtils.getDistance(new LatLng(indoorLocation.getLatitude(), indoorLocation.getLongitude()), new LatLng(snappedIndoorLocation.getLatitude(), snappedIndoorLocation.getLongitude())));

        // If the user's floor is unknown or matches no route floor, the delta becomes
        // Double.MAX_VALUE, so the listener sees the user as off the route.
        boolean isOnRoute = false;
        for (Route route : navigationState.direction.getRoutes()) {
            if (indoorLocation.getFloor() != null && route.getFloor() != null && route.getFloor().equals(indoorLocation.getFloor())) {
                isOnRoute = true;
            }
        }

        if (!isOnRoute) {
            navigationInfo.setLocationDelta(Double.MAX_VALUE);
        }

        return navigationInfo;
    }

    /**
     * The metadata becomes a cached VenueState on the main thread. On failure the callback
     * never runs, so the venue is not entered and pendingVenueId keeps its value.
     */
    private void fetchVenueState(@NonNull final String venueId, @NonNull final VenueStateCallback venueStateCallback) {
        // Icons are registered before the state is created, so content drawn for this venue can
        // resolve them.
        dataSource.getVenueMetadata(venueId, true, false,  new GeoJsonApiCallback<VenueMetadataResponse>() {
            @Override
            public void onSuccess(@Nullable final VenueMetadataResponse venueMetadataResponse) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pellatroView.addIcons(venueMetadataResponse.getPellatroIcons());
                        VenueState venueState = getOrCreateVenueState(venueMetadataResponse);
                        venueStateCallback.onVenueState(venueState);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.e("io.pellatro.map", "Error retrieving venue metadata :" + (t != null ? t.getLocalizedMessage() : "Unresolved error"));
            }
        });
    }

}
