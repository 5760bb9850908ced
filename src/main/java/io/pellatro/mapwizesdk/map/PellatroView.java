/*
 * Hosts an indoor map: a FrameLayout that wraps a Mapbox MapView and connects it to a
 * PellatroMapImpl controller, which drives it through package-private methods. Startup is chained:
 * the constructor adds the MapView and creates the controller; the controller's init callback is
 * posted to the main looper, which requests the MapboxMap, moves the camera, loads the style, then
 * builds the layer managers and marker SymbolManager and registers click and camera listeners.
 * Only after that is the controller told the view is ready. Most operations return early while
 * MapStateChecks reports the map unavailable. User location comes from a custom LocationEngine
 * that the controller feeds through pushLocation, and the host Activity must forward its lifecycle
 * calls to the MapView.
 */
package io.pellatro.mapwizesdk.map;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.utils.BitmapUtils;

import io.indoorlocation.core.IndoorLocation;
import io.pellatro.mapwizeformapbox.R;
import io.pellatro.mapwizesdk.api.LatLngFloor;
import io.pellatro.mapwizesdk.api.PellatroIcon;
import io.pellatro.mapwizesdk.api.Place;
import io.pellatro.mapwizesdk.api.Route;
import io.pellatro.mapwizesdk.api.Venue;
import io.pellatro.mapwizesdk.core.PellatroConfiguration;
import io.pellatro.mapwizesdk.utils.CameraUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link View} component that displays an indoor map.
 * This is the view that the user can interact with.
 */
public class PellatroView extends FrameLayout {

    /**
     * Created in initMapView from every constructor, so it is non-null for the whole life of the
     * view and the lifecycle methods can forward to it directly.
     */
    MapView mapView;
    /**
     * Null until onMapReady runs; methods guarded by MapStateChecks.isMapUnavailable avoid
     * touching it before then.
     */
    MapboxMap mapboxMap;
    /**
     * Created in initManagers after the style loads; venue-related calls reach it only through the
     * availability guard.
     */
    private VenueLayerManager venueLayers;
    /**
     * Created alongside venueLayers in initManagers and used for routes and polygons.
     */
    private RouteLayerManager routeLayers;
    /**
     * Built in initMapView before the map exists; it receives click, camera and tracking events
     * and owns the ready callbacks handed to getMapAsync.
     */
    private PellatroMapImpl mapController;
    /**
     * Draws markers; created with the style so its symbol layer can be located and recorded in
     * venueLayerId.
     */
    private SymbolManager symbolManager;
    /**
     * Id of the symbol layer the SymbolManager added, found in initManagers by comparing layer ids
     * before and after its creation; getMarkerUuidAt queries it to detect marker taps.
     */
    private String venueLayerId;
    /**
     * Null until activateLocationComponent runs, so the location methods that check for null do
     * nothing before activation.
     */
    private LocationComponent locationComponent;
    /**
     * Gray style stored on activation and applied by applyAlternateLocationStyle.
     */
    private LocationComponentOptions alternateLocationOptions;
    /**
     * Main-color style stored on activation and applied by applyDefaultLocationStyle; also passed
     * to the component when it is activated.
     */
    private LocationComponentOptions activeLocationOptions;
    /**
     * Set by the custom engine when the location component requests updates and cleared on
     * removal; pushLocation delivers nothing while it is null.
     */
    private LocationEngineCallback<LocationEngineResult> locationCallback;
    /**
     * Looper on which pushed locations are delivered; paired with locationCallback and cleared
     * with it.
     */
    private Looper callbackLooper;
    /**
     * A Map to keep references between uuids and markers.
     */
    private Map<String,Symbol> markerSymbols = new HashMap<String,Symbol>();

    /**
     * Registered in registerMapListeners, so it only fires after the style has loaded; each time
     * the camera settles it reports target, zoom and the visible bounds to the controller.
     */
    MapboxMap.OnCameraIdleListener cameraIdleListener = new MapboxMap.OnCameraIdleListener() {
        public void onCameraIdle() {
            // The floor is not read from the map here; the LatLngFloor is built from the camera
            // target alone.
            LatLngFloor latLngFloor = new LatLngFloor(mapboxMap.getCameraPosition().target);

            // The visible region is read at idle time, so it matches the zoom passed alongside it
            // on the next line.
            LatLngBounds latLngBounds = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
            mapController.centerOnVenueBounds(latLngFloor, mapboxMap.getCameraPosition().zoom, latLngBounds);
        }
    };


    /**
     * Callback interface to implement, to know when the PellatroMap is ready to be used.
     */
    public interface OnPellatroReadyCallback {
        /**
         * <p>Callback called when the Pellatro  Map is ready to be used.</p>
         *
         * @param pellatroMap The object to pass to that will be fully ready to operate on that
         *                   map.
         */
        void onPellatroReady(PellatroMap pellatroMap);
    }

    /**
     * Constructor of the {@link PellatroView}.
     * @param context Application context.
     */
    public PellatroView(@NonNull Context context) {
        // The view is given no XML attributes, so default MapOptions from an empty builder are
        // used.
        super(context);
        // Constructors without an explicit configuration use the shared PellatroConfiguration
        // instance.
        PellatroConfiguration configuration = PellatroConfiguration.getInstance();
        MapOptions mapOptions = new MapOptions.Builder().build();
        initMapView(context, configuration, mapOptions);
    }

    /**
     * Constructor of the {@link PellatroView}.
     * This constructor is used when the map view is instantiated from an XML layout file.
     * @param context Application context.
     * @param attrs The resource ID of a set of attribute values to be used to initialize the Mapbox map.
     */
    public PellatroView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Options come from the pellatro_* XML attributes of the layout, read by readMapOptions.
        super(context, attrs);
        PellatroConfiguration configuration = PellatroConfiguration.getInstance();
        MapOptions mapOptions = readMapOptions(context, attrs);
        initMapView(context, configuration, mapOptions);
    }

    /**
     * Constructor of the {@link PellatroView}.
     * This constructor is used when the map view is instantiated from an XML layout file.
     * @param context Application context.
     * @param attrs The resource ID of a set of attribute values to be used to initialize the Mapbox map.
     */
    public PellatroView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        // Same path as the two-argument XML constructor; defStyle is passed to FrameLayout only
        // and is not used by readMapOptions, which reads with zero default style values.
        super(context, attrs, defStyle);
        PellatroConfiguration configuration = PellatroConfiguration.getInstance();
        MapOptions mapOptions = readMapOptions(context, attrs);
        initMapView(context, configuration, mapOptions);
    }

    /**
     * Constructor of the {@link PellatroView}.
     * This constructor is used when the map view is created from code.
     * @param context Application context.
     * @param mapOptions The options to pass to the map at creation.
     */
    public PellatroView(@NonNull Context context, @NonNull MapOptions mapOptions) {
        // Uses the caller's options with the shared configuration.
        super(context);

        PellatroConfiguration configuration = PellatroConfiguration.getInstance();
        initMapView(context, configuration, mapOptions);
    }

    /**
     * Constructor of the {@link PellatroView}.
     * This constructor is used when the map view is created from code.
     * @param context Application context.
     * @param configuration The configuration of the map.
     * @param mapOptions The options to pass to the map at creation.
     */
    public PellatroView(@NonNull Context context, @NonNull PellatroConfiguration configuration, @NonNull MapOptions mapOptions) {
        // The only constructor that accepts a configuration other than
        // PellatroConfiguration.getInstance().
        super(context);

        initMapView(context, configuration, mapOptions);

    }

    /**
     * Reached only from startMapInit, which runs inside a main-looper post, so this
     * main-thread-only MapView call is always made on the main thread.
     */
    @MainThread
    private void initMapAsync(MapInitParams initParams, PellatroConfiguration configuration) {
        mapView.getMapAsync(mapboxMap -> onMapReady(initParams, configuration, mapboxMap));
    }

    /**
     * Returns the first rendered feature of the "venue-layer" layer under the tapped point, or
     * null when that point shows no venue; it uses the screen projection, so only visible features
     * count.
     */
    @UiThread
    private Feature getVenueFeature(LatLng latLng) {
        List<Feature> features = mapboxMap.queryRenderedFeatures(mapboxMap.getProjection().toScreenLocation(latLng), "venue-layer");
        if (features.size() > 0) {
            return features.get(0);
        }
        return null;
    }

    /**
     * Registers the default marker pin and the route start and end icons under fixed keys; addIcon
     * skips a key the style already has, so these never replace an image of the same name.
     */
    private void addDefaultIcons() {
        addIcon("pellatro_default_marker_icon", BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.pellatro_default_pin)));
        addIcon("pellatro_default_direction_start_marker_icon", BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.pellatro_direction_start_white)));
        addIcon("pellatro_default_direction_end_marker_icon", BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.pellatro_direction_end_white)));
    }

    /**
     * Replaces the Mapbox logo and attribution with the view's own layout, anchored at
     * bottom-start over the map; it must run after mapboxMap is set because it changes its UI
     * settings.
     */
    private void addLogoAttribution() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.logo_attribution_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.START;
        // The inflated layout is added to this FrameLayout after the MapView, so it is drawn on
        // top of the map.
        addView(layout, params);
        mapboxMap.getUiSettings().setAttributionEnabled(false);
        mapboxMap.getUiSettings().setLogoEnabled(false);

        // findViewById searches this view's children, which now include the layout just added, so
        // the logo is found there.
        ImageView img = findViewById(R.id.pellatro_logo);
        img.setOnClickListener(this::onLogoClick);
    }

    /**
     * Add a list of markers on the map.
     */
    @UiThread
    void addMarkers(@NonNull List<? extends Marker> markers) {
        // Each marker becomes one symbol whose data holds its uuid; getMarkerUuidAt reads it back
        // from taps and removeMarker finds the symbol by the same key.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        for (Marker marker : markers) {
            JsonObject properties = new JsonObject();
            properties.addProperty("uuid", marker.getUuid());
            SymbolOptions markerOptions = new SymbolOptions()
                    .withData(properties)
                    .withIconImage(marker.getMarkerIconName())
                    .withLatLng(marker.getLatLngFloor());
            // A marker whose uuid is already tracked replaces the map entry; the earlier symbol
            // stays drawn until clearMarkers deletes all symbols.
            markerSymbols.put(marker.getUuid(), symbolManager.create(markerOptions));
        }
    }

    /**
     * Hands the routes to the route layer manager; nothing is drawn before the map is available.
     */
    @UiThread
    void displayRoutes(List<Route> routes) {
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        routeLayers.displayRoutes(routes);
    }

    /**
     * No effect before activateLocationComponent has created the component.
     */
    @SuppressLint("MissingPermission")
    void enableLocationComponent() {
        if (locationComponent != null){
            locationComponent.setLocationComponentEnabled(true);
        }
    }

    /**
     * Hides the location puck but leaves the engine callback registered, unlike
     * stopLocationTracking.
     */
    @SuppressLint("MissingPermission")
    void disableLocationComponent() {
        if (locationComponent != null) {
            locationComponent.setLocationComponentEnabled(false);
        }
    }

    /**
     * Set a callback to be called when the Pellatro Map is fully initialized and ready to be used.
     * The {@link PellatroMap} passed as a parameter of the callback will
     * be the the object to use to control the map.
     *
     * @param callback The callback to execute when the Pellatro Map is ready to be used.
     */
    public void getMapAsync(OnPellatroReadyCallback callback) {
        // Delegates to the controller, which onStyleLoaded marks ready through onViewReady once
        // setup is complete.
        mapController.addOnPellatroReadyCallback(callback);
    }

    /**
     * Remove all the markers.
     */
    @UiThread
    void clearMarkers() {
        // Deletes every symbol first and then empties the uuid map, keeping the two in step so
        // later removeMarker calls find nothing stale.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;

        symbolManager.deleteAll();
        markerSymbols.clear();
    }

    /**
     * Remove all routes.
     */
    @UiThread
    void clearRoutes() {
        // Delegates to the route layer manager, which owns what displayRoutes and drawPolygons
        // added.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        routeLayers.clearRoutes();
    }

    /**
     * Stops location tracking on the map.
     * Should only be called on the UI thread.
     */
    @SuppressLint("MissingPermission")
    @UiThread
    void stopLocationTracking() {
        // Removing the callback from the custom engine clears locationCallback and callbackLooper,
        // so later pushLocation calls deliver nothing.
        locationEngine.removeLocationUpdates(locationCallback);
        locationComponent.setLocationComponentEnabled(false);
    }

    /**
     * Hide indoor map layer.
     *
     * @see #showVenueLayer()
     */
    @UiThread
    void hideVenueLayer() {
        // Toggles visibility only; the layer data stays in the venue layer manager, so
        // showVenueLayer restores it as it was.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        venueLayers.hideVenueLayer();
    }

    /**
     * Show the indoor map layer on the map.
     *
     * @see #hideVenueLayer()
     */
    @UiThread
    void showVenueLayer() {
        // Counterpart of hideVenueLayer; both go through the venue layer manager.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        venueLayers.showVenueLayer();
    }

    /**
     * Show the routes.
     */
    @UiThread
    void showRoutes() {
        // Re-shows routes kept by the route layer manager.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        routeLayers.showRoutes();
    }
    /**
     * Apply locations styles on the map to use with Mapbox {@link LocationComponent}.
     */
    @UiThread
    void setLocationStyles() {
        // Active style: every tint uses the main color and an accuracy alpha of zero makes the
        // accuracy circle invisible; a single or multi-finger move of 100 is needed before a
        // gesture breaks camera tracking.
        LocationComponentOptions options = LocationComponentOptions.builder(mapView.getContext())
                .elevation(5)
                .accuracyAlpha(.0f)
                .accuracyColor(ContextCompat.getColor(mapView.getContext(), R.color.pellatro_main_color))
                .foregroundTintColor(ContextCompat.getColor(mapView.getContext(), R.color.pellatro_main_color))
                .bearingTintColor(ContextCompat.getColor(mapView.getContext(), R.color.pellatro_main_color))
                .foregroundStaleTintColor(ContextCompat.getColor(mapView.getContext(), R.color.pellatro_main_color))
                .trackingGesturesManagement(true)
                .trackingAnimationDurationMultiplier(0.5f)
                .trackingInitialMoveThreshold(100)
                .trackingMultiFingerMoveThreshold(100)
                .build();

        // Alternate style: all tints gray with the accuracy circle at 0.3 alpha; it sets no
        // tracking gesture management, unlike the active style.
        LocationComponentOptions alternate = LocationComponentOptions.builder(mapView.getContext())
                .elevation(5)
                .accuracyAlpha(.3f)
                .accuracyColor(Color.GRAY)
                .foregroundTintColor(Color.GRAY)
                .bearingTintColor(Color.GRAY)
                .foregroundStaleTintColor(Color.GRAY)
                .trackingAnimationDurationMultiplier(0.5f)
                .trackingInitialMoveThreshold(100)
                .trackingMultiFingerMoveThreshold(100)
                .build();
        // The final true selects the COMPASS render mode in activateLocationComponent; this call
        // throws if the style has not loaded yet.
        activateLocationComponent(options, alternate, true);
    }

    /**
     * You <b>must</b> call this method from the parent Activity's
     * {@link Activity#onCreate(Bundle)} method.
     *
     * @param savedInstanceState pass in the parent Activity's savedInstanceState.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Lifecycle calls from here down are forwarded unchanged to the MapView created in the
        // constructor.
        mapView.onCreate(savedInstanceState);
    }

    /**
     * You <b>must</b> call this method from the parent Activity's
     * {@link Activity#onDestroy()} method.
     */
    public void onDestroy() {
        mapView.onDestroy();
    }

    /**
     * You <b>must</b> call this method from the parent Activity's
     * {@link Activity#onLowMemory()} method.
     */
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    /**
     * You <b>must</b> call this method from the parent Activity's
     * {@link Activity#onPause()} method.
     */
    public void onPause() {
        mapView.onPause();
    }

    /**
     * You <b>must</b> call this method from the parent Activity's
     * {@link Activity#onResume()} method.
     */
    public void onResume() {
        mapView.onResume();
    }

    /**
     * You <b>must</b> call this method from the parent Activity's
     * {@link Activity#onSaveInstanceState(Bundle)} method.
     *
     * @param outState pass in the parent Activity's outState.
     */
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    /**
     * You <b>must</b> call this method from the parent Activity's
     * {@link Activity#onStart()} method.
     */
    public void onStart() {
        mapView.onStart();
    }

    /**
     * You <b>must</b> call this method from the parent Activity's
     * {@link Activity#onStop()} method.
     */
    public void onStop() {
        mapView.onStop();
    }




    @UiThread
    void setPlacesLanguage(@NonNull String language) {
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        venueLayers.setPlacesLanguage(language);
    }

    @UiThread
    void setVenuesLanguage(@NonNull String language) {
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        venueLayers.setVenuesLanguage(language);
    }


    //UTILS

    private boolean onMapLongClick(LatLng latLng) {
        // The floor comes from the controller's current floor, or null when no floor is set.
        LatLngFloor latLngFloor = new LatLngFloor(latLng.getLatitude(), latLng.getLongitude(), mapController.getFloor() != null ? mapController.getFloor().getNumber() : null);
        // Venue and place queries both run before any branch is chosen, so a venue under the press
        // wins over places at the same point.
        Feature venueFeature = getVenueFeature(latLng);
        List<Feature> placeFeatures = queryPlaceFeatures(latLng);
        if (venueFeature != null) {
            // Long presses pass true as the last argument; onMapClick sends false for the same
            // events.
            mapController.dispatchVenuePreviewClick(latLngFloor, venueFeature, true);
        } else  if (placeFeatures.size() > 0) {
            mapController.dispatchPlaceClick(latLngFloor, placeFeatures, true);
        } else {
            mapController.dispatchClick(latLngFloor, true);
        }
        // Returning false leaves the long click unconsumed so other Mapbox listeners still receive
        // it.
        return false;
    }

    private MapOptions readMapOptions(Context context, AttributeSet attrs) {
        // The try/finally below makes sure the TypedArray is recycled even if a builder call
        // throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PellatroView, 0, 0);

        MapOptions.Builder builder = new MapOptions.Builder();
        try {
            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_floor)) {
                // The Float.MIN_VALUE default is never used, because the value is read only when
                // hasValue reports the attribute is present.
                builder.floor((double) typedArray.getFloat(R.styleable.PellatroView_pellatro_floor, Float.MIN_VALUE));
            }
            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_language)) {
                String lang = typedArray.getString(R.styleable.PellatroView_pellatro_language);
                if (lang != null) {
                    builder.language(lang);
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_universeId)) {
                String universeId = typedArray.getString(R.styleable.PellatroView_pellatro_universeId);
                if (universeId != null) {
                    builder.universe(universeId);
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_centerOnVenueId)) {
                String venueId = typedArray.getString(R.styleable.PellatroView_pellatro_centerOnVenueId);
                if (venueId != null) {
                    builder.centerOnVenue(venueId);
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_centerOnPlaceId)) {
                String placeId = typedArray.getString(R.styleable.PellatroView_pellatro_centerOnPlaceId);
                if (placeId != null) {
                    builder.centerOnPlace(placeId);
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_restrictContentToVenueId)) {
                String venueId = typedArray.getString(R.styleable.PellatroView_pellatro_restrictContentToVenueId);
                if (venueId != null) {
                    builder.restrictContentToVenueId(venueId);
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_restrictContentToVenueIds)) {
                String venueIds = typedArray.getString(R.styleable.PellatroView_pellatro_restrictContentToVenueIds);
                if (venueIds != null) {
                    // A comma-separated list is split as written, without trimming: "a,b" yields
                    // ["a","b"], while "a, b" yields ["a"," b"].
                    builder.restrictContentToVenueIds(Arrays.asList(venueIds.split(",")));
                }
            }

            if (typedArray.hasValue(R.styleable.PellatroView_pellatro_restrictContentToOrganizationId)) {
                String organizationId = typedArray.getString(R.styleable.PellatroView_pellatro_restrictContentToOrganizationId);
                if (organizationId != null) {
                    builder.restrictContentToOrganization(organizationId);
                }
            }

        } finally {
            typedArray.recycle();
        }

        // Attributes that are absent or read as null leave the builder's defaults in place.
        return builder.build();
    }

    @UiThread
    private List<Feature> queryPlaceFeatures(LatLng latLng) {
        // Only features whose "is-clickable" property converts to true are kept, and point symbols
        // are checked before filled areas.
        List<Feature> features = mapboxMap.queryRenderedFeatures(mapboxMap.getProjection().toScreenLocation(latLng), Expression.eq(Expression.toBool(Expression.get("is-clickable")), true), "place-symbol-layer");
        if (features.size() > 0) {
            return features;
        }

        // The fill layer is queried only when no clickable symbol was hit, so a labelled place
        // takes priority over the area beneath it.
        List<Feature> areaFeatures = mapboxMap.queryRenderedFeatures(mapboxMap.getProjection().toScreenLocation(latLng), Expression.eq(Expression.toBool(Expression.get("is-clickable")), true), "place-fill-layer");
        if (areaFeatures.size() > 0) {
            return areaFeatures;
        }

        // Returns an empty list rather than null, letting callers test size() directly.
        return new ArrayList<>();
    }

    @UiThread
    void setCameraToGps() {
        // Sets the camera mode to NONE so the camera stops following the location; the puck stays
        // as it is.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        if (locationComponent != null) {
            locationComponent.setCameraMode(CameraMode.NONE);
        }
    }

    @UiThread
    private String getMarkerUuidAt(LatLng latLng) {
        // Queries only the SymbolManager's layer, so a hit there is always a marker drawn by
        // addMarker or addMarkers.
        List<Feature> features = mapboxMap.queryRenderedFeatures(mapboxMap.getProjection().toScreenLocation(latLng), venueLayerId);
        if (features.size() > 0) {
            Feature feature = features.get(0);
            // The uuid put into the symbol data by the marker methods comes back under the
            // feature's "custom_data" property.
            return feature.getProperty("custom_data").getAsJsonObject().get("uuid").getAsString();
        }
        return null;
    }

    @UiThread
    void removeMarker(Marker marker) {
        // A marker whose uuid is not tracked is ignored, so removing the same marker twice is
        // harmless.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        Symbol symbol = this.markerSymbols.get(marker.getUuid());
        if (symbol == null) return;
        symbolManager.delete(symbol);
        // Removing the entry after deletion keeps markerSymbols matching the symbols still drawn.
        this.markerSymbols.remove(marker.getUuid());
    }

    @UiThread
    void startTrackingCompass() {
        // Does nothing until the location component has been activated.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        if (locationComponent != null) {
            // Zooms in to at least 18 before tracking: at zoom 15 the camera jumps to 18, while at
            // 19 it is left as it is.
            if (mapboxMap.getCameraPosition().zoom < 18) {
                CameraPosition cameraPosition = new CameraPosition.Builder().zoom(18).build();
                mapboxMap.setCameraPosition(cameraPosition);
            }
            // This method sets the TRACKING mode, while startTrackingGps sets TRACKING_COMPASS.
            locationComponent.setCameraMode(CameraMode.TRACKING);
        }
    }

    @UiThread
    void displayFeatures(@NonNull FeatureCollection featureCollection) {
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        // Passes the collection straight to the venue layer manager.
        venueLayers.displayFeatures(featureCollection);

    }

    @UiThread
    void drawPolygons(List<List<LatLng>> polygons) {
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        // Polygons are drawn by the route layer manager and are removed with clearRoutes.
        routeLayers.drawPolygons(polygons);
    }

    @UiThread
    void startTrackingGps() {
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        if (locationComponent != null) {
            // Same minimum zoom of 18 as startTrackingCompass.
            if (mapboxMap.getCameraPosition().zoom < 18) {
                CameraPosition cameraPosition = new CameraPosition.Builder().zoom(18).build();
                mapboxMap.setCameraPosition(cameraPosition);
            }
            locationComponent.setCameraMode(CameraMode.TRACKING_COMPASS);
        }
    }

    @UiThread
    void applyAlternateLocationStyle() {
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        // No effect before activation, when locationComponent is still null.
        if (locationComponent != null) {
            locationComponent.applyStyle(alternateLocationOptions);
        }
    }

    private void initMapView(Context context, PellatroConfiguration configuration, MapOptions mapOptions) {
        // The MapView is created in code and fills the frame, so any child added later sits over
        // it.
        this.mapView = new MapView(context);
        this.mapView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(mapView);

        // The controller decides when to start the map by invoking this callback with its init
        // parameters; nothing map-related happens until then.
        mapController = new PellatroMapImpl(context, this, configuration, mapOptions, (initParams) -> {
            postMapInit(configuration, initParams);
        });
    }

    private void postMapInit(PellatroConfiguration configuration, MapInitParams initParams){
        // Posting to the main looper makes the MapView request run on the main thread, whatever
        // thread the controller invokes its callback from.
        new Handler(Looper.getMainLooper()).post(() -> startMapInit(initParams, configuration));
    }

    private void startMapInit(MapInitParams initParams, PellatroConfiguration configuration){
        // Kept separate so the posted runnable has a single entry point into map initialization.
        initMapAsync(initParams, configuration);
    }

    private void onMapReady(MapInitParams initParams, PellatroConfiguration configuration, MapboxMap mapboxMap){
        // Stored first, since the camera move, attribution setup and every later step read this
        // field.
        this.mapboxMap = mapboxMap;

        // The camera is placed before the style loads, so the first frame already shows the focus
        // target.
        moveCameraToFocus(mapboxMap, initParams);

        String styleUrl = configuration.getStyleUrl();
        // The custom logo and attribution are only used for styles served from the outdoor host;
        // other styles keep the Mapbox defaults.
        if (styleUrl.contains("outdoor.pellatro.io")) {
            addLogoAttribution();
            mapboxMap.getUiSettings().setLogoEnabled(false);
        }
        // onStyleLoaded continues initialization once the style is ready.
        mapboxMap.setStyle(styleUrl, this::onStyleLoaded);
    }

    private void onStyleLoaded(Style style){
        // Order matters: icons and managers must exist before the listeners fire, and onViewReady
        // comes last so ready callbacks see a fully built view.
        this.addDefaultIcons();
        this.initManagers(mapView, mapboxMap, style);
        this.registerMapListeners(mapboxMap);
        mapController.onViewReady();
    }

    private void onLogoClick(View view) {
        // Opens the attribution dialog that replaces the Mapbox one hidden in addLogoAttribution.
        AttributionDialog.showAttributionDialog(mapView.getContext());
    }

    private void moveCameraToFocus(MapboxMap mapboxMap, MapInitParams initParams) {
        // A venue overrides a place when both are given, because its camera is computed after the
        // place's.
        CameraPosition cameraPosition = null;
        Place place = initParams.place;
        if (place != null) {
            cameraPosition = CameraUtils.getCamera(place);
        }

        Venue venue = initParams.venue;
        if (venue != null) {
            cameraPosition = CameraUtils.getCamera(venue);
        }

        // With neither a place nor a venue the camera stays where the MapView put it.
        if (cameraPosition == null) {
            return;
        }
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    //ONMAP READY
    private void registerMapListeners(@NonNull MapboxMap mapboxMap) {
        // Added only after the managers and venueLayerId exist, because the handlers query them.
        mapboxMap.addOnCameraIdleListener(cameraIdleListener);
        mapboxMap.addOnMapClickListener(this::onMapClick);
        mapboxMap.addOnMapLongClickListener(this::onMapLongClick);
    }


    private boolean onMapClick(LatLng latLng) {
        // Same floor rule as onMapLongClick: the controller's current floor number or null.
        LatLngFloor latLngFloor = new LatLngFloor(latLng.getLatitude(), latLng.getLongitude(), mapController.getFloor() != null ? mapController.getFloor().getNumber() : null);
        // Markers are checked first, so a tap on a marker never reaches venue or place handling.
        String uuid = getMarkerUuidAt(latLng);
        if (uuid != null) {
            mapController.onMarkerIdClicked(uuid);
        } else {
            Feature venueFeature = getVenueFeature(latLng);
            List<Feature> placeFeatures = queryPlaceFeatures(latLng);
            if (venueFeature != null) {
                // Venue beats place, and place beats a plain map click; the false flag marks a
                // short tap.
                mapController.dispatchVenuePreviewClick(latLngFloor, venueFeature, false);
            } else if (placeFeatures.size() > 0) {
                mapController.dispatchPlaceClick(latLngFloor, placeFeatures, false);
            } else {
                mapController.dispatchClick(latLngFloor, false);
            }
        }

        // Returning false lets other click listeners on the map see the event too.
        return false;

    }

    /**
     * Layer ids matching the SymbolManager naming prefix are collected before and after the
     * manager is created; the one new id is its layer.
     */
    private void initManagers(@NonNull MapView mapView, @NonNull MapboxMap mapboxMap, @NonNull Style style) {
        List<String> existingLayers = new ArrayList<>();
        List<Layer> layers = mapboxMap.getStyle().getLayers();
        List<String> venueLayerList = new ArrayList<>();
        for (Layer layer : layers) {
            // Snapshot of symbol layers that existed before this view added its own.
            if (layer.getId().contains("mapbox-android-symbol-layer-")) {
                existingLayers.add(layer.getId());
            }
        }

        venueLayers = new VenueLayerManager(mapView, mapboxMap);
        routeLayers = new RouteLayerManager(mapView, mapboxMap);
        // Created after the snapshot, so its layer shows up only in the second pass.
        symbolManager = new SymbolManager(mapView, mapboxMap, style);
        // Markers are drawn even when they overlap each other or map labels, and do not hide other
        // labels.
        symbolManager.setIconAllowOverlap(true);
        symbolManager.setTextAllowOverlap(true);
        symbolManager.setIconIgnorePlacement(true);
        symbolManager.setTextIgnorePlacement(true);
        // The symbol layer added by the SymbolManager is the one that was not there before
        layers = mapboxMap.getStyle().getLayers();
        for (Layer layer : layers) {
            if (layer.getId().contains("mapbox-android-symbol-layer-")) {
                venueLayerList.add(layer.getId());
            }
        }

        // What remains is the layer added by the SymbolManager; get(0) throws if no new matching
        // layer appeared.
        venueLayerList.removeAll(existingLayers);
        venueLayerId = venueLayerList.get(0);

    }

    /**
     * Add an icon to be used with a {@link Marker}.
     */
    @UiThread
    void addIcon(@NonNull String key, @NonNull Bitmap bitmap) {
        // Until the map is available the icon is dropped rather than queued.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;

        // Add icon if not exists
        if (mapboxMap.getStyle().getImage(key) == null) {
            // The first bitmap registered under a key wins: a later call with the same key and
            // another bitmap is ignored.
            mapboxMap.getStyle().addImage(key, bitmap);
        }
    }

    /**
     * Add a list of icons to be used with {@link Marker}.
     *
     * @param icons the avalaible icon for markers
     */
    @UiThread
    void addIcons(@NonNull List<PellatroIcon> icons) {
        // Same first-wins rule as addIcon, applied to each icon in list order.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;

        // Within one list, a key that appears twice keeps the first icon's bitmap.
        for (PellatroIcon icon : icons) {
            if (mapboxMap.getStyle().getImage(icon.getIconKey()) == null) {
                mapboxMap.getStyle().addImage(icon.getIconKey(), icon.getBitmap());
            }
        }
    }

    /**
     * Add a {@link Marker} on the map.
     */
    @UiThread
    void addMarker(@NonNull Marker marker) {
        // Same mapping as addMarkers, except that this symbol is explicitly marked not draggable.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;

        JsonObject properties = new JsonObject();
        properties.addProperty("uuid", marker.getUuid());
        SymbolOptions markerOptions = new SymbolOptions()
                .withData(properties)
                .withIconImage(marker.getMarkerIconName())
                .withDraggable(false)
                .withLatLng(marker.getLatLngFloor());

        // A repeated uuid replaces the tracked symbol; the earlier one stays drawn until
        // clearMarkers.
        markerSymbols.put(marker.getUuid(), symbolManager.create(markerOptions));
    }

    /**
     * Display a list of layers and a features collection on the map.
     *
     * @param layers   the layers list
     * @param features the list of features on the map
     */
    @UiThread
    void displayLayers(@NonNull List<io.pellatro.mapwizesdk.api.Layer> layers, @NonNull FeatureCollection features) {
        // Layers are handed over before the features they will render.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        venueLayers.setLayers(layers);
        venueLayers.setFeatures(features);
    }

    /**
     * Set the features on the map.
     *
     * @param features the list of features on the map
     */
    @UiThread
    void setFeatures(@NonNull FeatureCollection features) {
        // Replaces features without touching the layer list set by displayLayers.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        venueLayers.setFeatures(features);
    }

    /**
     * Move the camera to focus on a specific target.
     */
    @UiThread
    void moveCamera(@NonNull LatLngFloor latLng, double zoomLevel, int duration) {
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        // A duration below 1, such as 0 or -5, jumps at once; otherwise the camera animates over
        // that many milliseconds.
        if (duration < 1) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoomLevel).build();
            mapboxMap.setCameraPosition(cameraPosition);
        } else {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
            mapboxMap.animateCamera(cameraUpdate, duration);

        }
    }

    /**
     * Move the camera to focus on a {@link Venue}.
     */
    @UiThread
    void zoomToVenue(@NonNull Venue venue, int duration) {
        // Uses the venue's default zoom when it has one, else 16.
        zoomToVenue(
                venue,
                venue.getDefaultZoom() != null ? venue.getDefaultZoom() : 16,
                duration);
    }

    /**
     * Move the camera to focus on a {@link Venue}.
     */
    @UiThread
    void zoomToVenue(@NonNull Venue venue, double zoomLevel, int duration) {
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        // Same jump-or-animate rule as moveCamera, aimed at the venue's default center.
        if (duration < 1) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(venue.getDefaultCenter())
                    .zoom(zoomLevel)
                    .build();
            mapboxMap.setCameraPosition(cameraPosition);
        } else {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(venue.getDefaultCenter(), zoomLevel);
            mapboxMap.animateCamera(cameraUpdate, duration);
        }
    }

    /**
     * Move the camera to focus on a {@link VenuePreview}.
     */
    @UiThread
    void zoomToVenuePreview(@NonNull VenuePreview venuePreview, int duration) {
        // Falls back to zoom 16 when the preview has no default zoom.
        zoomToVenuePreview(
                venuePreview,
                venuePreview.getDefaultZoom() != null ? venuePreview.getDefaultZoom() : 16,
                duration
        );
    }

    /**
     * Move the camera to focus on a {@link VenuePreview}.
     */
    @UiThread
    void zoomToVenuePreview(@NonNull VenuePreview venuePreview, double zoomLevel, int duration) {
        // Same jump-or-animate rule as moveCamera, aimed at the preview's default center.
        if (duration < 1) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(venuePreview.getDefaultCenter())
                    .zoom(zoomLevel)
                    .build();
            mapboxMap.setCameraPosition(cameraPosition);
        } else {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(venuePreview.getDefaultCenter(), zoomLevel);
            mapboxMap.animateCamera(cameraUpdate, duration);
        }
    }

    /**
     * Move the camera to focus on a {@link Place}.
     */
    @UiThread
    void zoomToPlace(@NonNull Place place, int duration) {
        // Always zooms to 18.0; places carry no default zoom here.
        zoomToPlace(
                place,
                18.0,
                duration
        );
    }

    /**
     * Move the camera to focus on a {@link Place}.
     */
    @UiThread
    void zoomToPlace(@NonNull Place place, double zoomLevel, int duration) {
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        // Targets the place's marker coordinate; durations below 1 jump, others animate.
        if (duration < 1) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(place.getMarkerCoordinate())
                    .zoom(zoomLevel)
                    .build();
            mapboxMap.setCameraPosition(cameraPosition);
        } else {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(place.getMarkerCoordinate(), zoomLevel);
            mapboxMap.animateCamera(cameraUpdate, duration);
        }
    }

    /**
     * Move the camera to focus on a {@link PlacePreview}.
     */
    @UiThread
    void zoomToPlacePreview(@NonNull PlacePreview placePreview, int duration) {
        // Falls back to zoom 18 when the preview has no default zoom.
        zoomToPlacePreview(
                placePreview,
                placePreview.getDefaultZoom() != null ? placePreview.getDefaultZoom() : 18,
                duration
        );
    }

    /**
     * Move the camera to focus on a {@link PlacePreview}.
     */
    @UiThread
    void zoomToPlacePreview(@NonNull PlacePreview placePreview, double zoomLevel, int duration) {
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        // Targets the preview's default center with the same jump-or-animate rule.
        if (duration < 1) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(placePreview.getDefaultCenter())
                    .zoom(zoomLevel)
                    .build();
            mapboxMap.setCameraPosition(cameraPosition);
        } else {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(placePreview.getDefaultCenter(), zoomLevel);
            mapboxMap.animateCamera(cameraUpdate, duration);
        }
    }

    @SuppressLint("MissingPermission")
    @UiThread
    void activateLocationComponent(@NonNull LocationComponentOptions active, @NonNull LocationComponentOptions alternate, boolean indoorLocation) {
        // Throws before the availability check when the style is not loaded, so calling it early
        // fails loudly instead of being skipped.
        if (mapboxMap.getStyle() == null) {
            throw new IllegalStateException("setIndoorLocationProvider should not be called before pellatro is fully loaded");
        }
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;

        // Both styles are kept so applyDefaultLocationStyle and applyAlternateLocationStyle can
        // switch between them later.
        this.activeLocationOptions = active;
        this.alternateLocationOptions = alternate;
        locationComponent = mapboxMap.getLocationComponent();
        // When the user's gesture dismisses camera tracking, the controller's follow mode is reset
        // to NONE so it matches the camera.
        locationComponent.addOnCameraTrackingChangedListener(new OnCameraTrackingChangedListener() {
            @Override
            public void onCameraTrackingDismissed() {
                mapController.setFollowUserMode(FollowUserMode.NONE);
            }

            @Override
            public void onCameraTrackingChanged(int currentMode) {
            }
        });


        // The custom engine below stores only the callback and looper from a request, so updates
        // arrive when pushLocation is called.
        LocationEngineRequest locationEngineRequest = new LocationEngineRequest.Builder(100)
                .setFastestInterval(10)
                .build();

        // The component is bound to the custom engine rather than a device engine, so its
        // positions come only from the controller.
        LocationComponentActivationOptions activationOptions =
                LocationComponentActivationOptions.builder(mapView.getContext(), mapboxMap.getStyle())
                        .locationComponentOptions(activeLocationOptions)
                        .locationEngine(locationEngine)
                        .locationEngineRequest(locationEngineRequest)
                        .build();

        locationComponent.activateLocationComponent(activationOptions);
        // Enabling here shows the puck right away; enableLocationComponent and
        // disableLocationComponent toggle it afterwards.
        locationComponent.setLocationComponentEnabled(true);

        if (indoorLocation) {
            // Indoor sources are drawn in COMPASS render mode, others in NORMAL.
            locationComponent.setRenderMode(RenderMode.COMPASS);
        } else {
            locationComponent.setRenderMode(RenderMode.NORMAL);
        }
    }

    /**
     * Connects controller locations to the Mapbox location component: the component registers a
     * callback and looper here, and pushLocation delivers through them.
     */
    private LocationEngine locationEngine = new LocationEngine() {
        @Override
        public void getLastLocation(@NonNull LocationEngineCallback<LocationEngineResult> callback) throws SecurityException {
            // The given callback is not answered directly; the last location goes through
            // pushLocation and so only reaches a callback already registered.
            IndoorLocation indoorLocation = mapController.pullLastLocation();
            if (indoorLocation != null) {
                pushLocation(indoorLocation);
            }
        }

        @Override
        public void removeLocationUpdates(@NonNull LocationEngineCallback<LocationEngineResult> callback) {
            // Clearing both fields turns later pushLocation calls into no-ops.
            locationCallback = null;
            callbackLooper = null;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void requestLocationUpdates(@NonNull LocationEngineRequest request, @NonNull LocationEngineCallback<LocationEngineResult> callback, @Nullable Looper looper) throws SecurityException {
            // Request intervals are ignored; only the callback and the looper to deliver on are
            // kept.
            locationCallback = callback;
            callbackLooper = looper;
        }

        // PendingIntent based updates are not supported by this engine

        @SuppressLint("MissingPermission")
        @Override
        public void requestLocationUpdates(@NonNull LocationEngineRequest request, PendingIntent pendingIntent) throws SecurityException {
        }

        // PendingIntent removal is a no-op, matching the unsupported registration above.
        @Override
        public void removeLocationUpdates(PendingIntent pendingIntent) {
        }
    };

    /**
     * Silently drops the location when no callback or looper is registered, for example before
     * activation or after stopLocationTracking.
     */
    void pushLocation(@NonNull IndoorLocation location) {
        if (callbackLooper != null && locationCallback != null) {
            LocationEngineResult result = LocationEngineResult.create(location);
            // Delivery is posted to the looper the component asked for instead of running on the
            // caller's thread.
            new Handler(callbackLooper).post(() -> deliverLocation(result));
        }
    }

    private void deliverLocation(LocationEngineResult result) {
        // Checked again because removeLocationUpdates may clear the callback between the post and
        // this run.
        if (locationCallback != null) {
            locationCallback.onSuccess(result);
        }
    }

    @UiThread
    void applyDefaultLocationStyle() {
        // Restores the main-color style stored during activation; no effect before activation.
        if (MapStateChecks.isMapUnavailable(mapView, mapboxMap)) return;
        if (locationComponent != null){
            locationComponent.applyStyle(activeLocationOptions);
        }
    }

}
