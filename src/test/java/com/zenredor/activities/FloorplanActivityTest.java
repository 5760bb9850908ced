/*
 * Tests the floor plan screen on the stub server's seeded venue. Before each test the server is
 * reset and its /config is fetched over HTTP. That config is merged into Properties, then floor
 * plans are set up, which must happen before any FloorplanActivity opens. open() starts the screen
 * from a host activity through the same static launcher methods the app calls. It then finds the
 * MapView in the view tree and waits until the map's style holds places. placesShown reads the
 * place ids from that style's source, and the test checks ids, camera position and toolbar.
 */
package com.zenredor.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.zenredor.App;
import com.zenredor.AppRun;
import com.zenredor.R;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.models.ConfigCallResultApplication;

import io.pellatro.mapwizesdk.map.PellatroConstants;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stubserver.StubServer;

import static io.pellatro.mapwizesdk.map.PellatroMapTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floor plan, opened as the app's screens open it, on the seeded venue of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class FloorplanActivityTest {

    /**
     * Map of the screen last opened; open() clears it and sets it from the getMapAsync callback,
     * and placesShown reads it.
     */
    private MapboxMap map;

    @Before
    public void turnFloorPlansOn() throws Exception {
        StubServer.shared().reset();
        // what the app does with the config it loads (RetrofitApi, not in the build yet, reads /config
        // the same way): its floor plan settings start the map SDK
        String config = new OkHttpClient().newCall(new Request.Builder().url(StubServer.shared().url() + "/config").build()).execute().body().string();
        // The config becomes properties merged into the shared Properties instance, which
        // setupFloorplans then uses.
        Properties.getInstance().mergeProperties(Properties.createProperties(
                new Gson().fromJson(JsonParser.parseString(config).getAsJsonObject().get("data"), ConfigCallResultApplication.class)));
        App.getInstance().setupFloorplans();
    }

    @Test
    public void opensCentredOnTheEventVenueOrOnAPlace_withTheToolbarOnlyWhenAsked() throws Exception {
        // the venue is the event container's floorplan_venue_id (seed-app.json)
        FloorplanActivity screen = open(host -> FloorplanActivity.showMapActivityForVenue(host, "v-hall", true, "Floor plan"));
        // List equality checks order as well, so the four places must come back in this order from
        // the source.
        assertEquals(List.of("p-entrance", "p-a1", "p-cafe", "p-elevator"), placesShown());
        CameraPosition camera = map.getCameraPosition();
        // Coordinates are compared with a delta of 1e-9, effectively exact for these values.
        assertEquals(55.6762, camera.target.getLatitude(), 1e-9);
        assertEquals(12.5685, camera.target.getLongitude(), 1e-9);
        // A delta of 0 requires a zoom of exactly 18.
        assertEquals(18, camera.zoom, 0);
        // The map's compass and the floor controller are hidden, while the app's toolbar shows
        // with the title passed in.
        assertFalse("the map's controls are hidden", map.getUiSettings().isCompassEnabled());
        assertEquals(View.GONE, screen.findViewById(io.pellatro.mapwizeui.R.id.pellatro_fragment_floor_controller).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.top_fragment_toolbar).getVisibility());
        assertEquals("Floor plan", ((TextView) screen.findViewById(R.id.top_toolbar_title)).getText().toString());
        // The toolbar's back button finishes the screen.
        AppRun.tap(screen.findViewById(R.id.top_toolbar_back_btn));
        assertTrue(screen.isFinishing());

        // a booth on the first floor: that floor is shown
        screen = open(host -> FloorplanActivity.showMapActivity(host, "p-b1"));
        assertEquals(List.of("p-b1", "p-room"), placesShown());
        assertEquals(55.67625, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(12.5683, map.getCameraPosition().target.getLongitude(), 1e-9);
        assertEquals(View.GONE, screen.findViewById(R.id.top_fragment_toolbar).getVisibility());
    }

    /** Starts FloorplanActivity with the intent the launcher builds, and waits for its map to show the venue's places. */
    private FloorplanActivity open(Consumer<FragmentActivity> launcher) throws Exception {
        // A bare FragmentActivity only needs create to start an intent, so it is not taken further
        // through its lifecycle.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().get();
        launcher.accept(host);
        // The floor plan screen is built from the intent the host started, so it gets the same
        // extras the app's launcher methods put in.
        FloorplanActivity screen = Robolectric.buildActivity(FloorplanActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The MapView is not in the container right after setup, so the search is repeated until
        // it appears.
        waitFor(() -> find(screen.findViewById(R.id.fragment_container)) != null);
        // Cleared so the wait below cannot be satisfied by the map of a previously opened screen.
        map = null;
        find(screen.findViewById(R.id.fragment_container)).getMapAsync(mapboxMap -> map = mapboxMap);
        // Waits until the map has a style, that style has the place source, and the source holds
        // at least one place.
        waitFor(() -> map != null && map.getStyle() != null && map.getStyle().getSource(PellatroConstants.PLACE_SYMBOL_SOURCE_NAME) != null
                && !placesShown().isEmpty());
        return screen;
    }

    /**
     * Depth-first search of the view tree that returns the first MapView found; a view that is
     * neither a MapView nor a ViewGroup skips the loop and yields null.
     */
    private static MapView find(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MapView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private List<String> placesShown() {
        List<String> ids = new ArrayList<>();
        // querySourceFeatures with a null filter returns every feature in the place source; each
        // feature's "_id" property is collected.
        GeoJsonSource places = map.getStyle().getSourceAs(PellatroConstants.PLACE_SYMBOL_SOURCE_NAME);
        for (Feature feature : places.querySourceFeatures(null)) {
            ids.add(feature.getStringProperty("_id"));
        }
        return ids;
    }
}
