/*
 * Runs a PellatroView centred on the hall inside a Robolectric activity, backed by the shared
 * StubServer, which is reset before each test. Each test starts once the main looper has been
 * pumped until the map and its floor are ready. The tests read what the map shows from its Mapbox
 * style sources and feed it touch events and an indoor location. They also stop and restart the
 * server to cover opening offline and navigating without a connection. waitFor and tap advance the
 * main looper by hand, so the map's callbacks run on the test thread.
 */
package io.pellatro.mapwizesdk.map;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import io.indoorlocation.core.IndoorLocation;
import io.indoorlocation.core.IndoorLocationProviderListener;
import io.pellatro.mapwizesdk.api.Floor;
import io.pellatro.mapwizesdk.api.LatLngFloor;
import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map of the seeded venue (stubs/server's map API), drawn by stubs/mapboxgl's renderer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PellatroMapTest {

    /**
     * Set in openTheHall; tap reaches its mapView directly to dispatch touch events.
     */
    private PellatroView view;
    /**
     * Set by the getMapAsync callback and null until that callback has run.
     */
    private PellatroMap map;

    @Before
    public void openTheHall() throws Exception {
        StubServer.shared().reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Mapbox must be initialised before the view is built; no access token is passed here.
        Mapbox.getInstance(activity, null);
        PellatroConfiguration configuration = new PellatroConfiguration.Builder(activity, "zenredor-map-key").build();
        view = new PellatroView(activity, configuration, new MapOptions.Builder().centerOnVenue("v-hall").build());
        activity.setContentView(view);
        // The view's lifecycle calls are made by hand, in an activity's order, before the map is
        // requested.
        view.onCreate(null);
        view.onStart();
        view.getMapAsync(pellatroMap -> map = pellatroMap);
        // Waiting for a floor as well as the map means the venue has been entered, which every
        // test relies on.
        waitFor(() -> map != null && map.getFloor() != null);
    }

    @Test
    public void entersTheVenueInViewWithItsFloorsAndThePlacesOfTheFloorShown() throws Exception {
        assertEquals("v-hall", map.getVenue().getId());
        // The map opens on floor 0, and the place symbol source holds only that floor's four
        // places.
        assertEquals(List.of("Ground floor", "First floor"), names(map.getFloors()));
        assertEquals(0.0, map.getFloorNumber(), 0);
        assertEquals(List.of("p-entrance", "p-a1", "p-cafe", "p-elevator"), placesShown());

        List<String> floorsShown = new ArrayList<>();
        // Only onFloorChange records a name, so the list fills once a change has completed.
        map.addOnFloorChangeListener(new PellatroMap.OnFloorChangeListener() {
            @Override
            public void onFloorWillChange(@Nullable Floor floor) {
            }

            @Override
            public void onFloorChange(@Nullable Floor floor) {
                floorsShown.add(floor.getName());
            }
        });
        // setFloor completes asynchronously, so the following waitFor pumps the looper until the
        // listener has fired.
        map.setFloor(1.0);
        waitFor(() -> !floorsShown.isEmpty());
        assertEquals("First floor", floorsShown.get(floorsShown.size() - 1));
        // After the change the symbol source holds only the first floor's places.
        assertEquals(List.of("p-b1", "p-room"), placesShown());
    }

    @Test
    public void aTapOnAPlacePreviewsIt_aTapBesideIsABareClick() throws Exception {
        List<ClickEvent> clicks = new ArrayList<>();
        map.addOnClickListener(clicks::add);

        // This coordinate falls on booth A1 on floor 0, so the click carries a PlacePreview, with
        // type 1 here against type 0 for the bare click below.
        tap(new LatLng(55.67625, 12.5684));
        PlacePreview booth = (PlacePreview) clicks.get(0).getData();
        assertEquals(1, clicks.get(0).getType());
        assertEquals("p-a1", booth.getId());
        assertEquals("Booth A1", booth.getTitle());
        assertEquals("Hall A", booth.getSubtitle());

        // A point beside the booth; waitFor keeps pumping until the second click event arrives.
        tap(new LatLng(55.6762, 12.5687));
        waitFor(() -> clicks.size() == 2);
        assertEquals(0, clicks.get(1).getType());
    }

    @Test
    public void openedOfflineTheMapIsStillReady_andShowsTheVenuesOnceRefreshedOnline() throws Exception {
        // The map must still become ready while the server is down; the finally block restarts the
        // server even if waitFor times out, so later tests have one.
        StubServer.shared().stop();
        // A one-element array lets the lambda assign the map.
        PellatroMap[] offline = {null};
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Mapbox is already initialised by openTheHall, so this second view is built without
            // calling getInstance again.
            PellatroView offlineView = new PellatroView(activity, new PellatroConfiguration.Builder(activity, "zenredor-map-key").build(),
                    new MapOptions.Builder().centerOnVenue("v-hall").build());
            activity.setContentView(offlineView);
            offlineView.onCreate(null);
            offlineView.onStart();
            offlineView.getMapAsync(pellatroMap -> offline[0] = pellatroMap);
            waitFor(() -> offline[0] != null);
        } finally {
            StubServer.shared().restart();
        }
        // The venue source exists after an offline opening but holds no features.
        GeoJsonSource venues = offline[0].getMapboxMap().getStyle().getSourceAs(PellatroConstants.VENUE_SOURCE_NAME);
        assertTrue(venues.querySourceFeatures(null).isEmpty());
        boolean[] refreshed = {false};
        // The wait needs both the refresh callback and the venue features to appear in the source
        // that was empty above.
        offline[0].refresh(false, () -> refreshed[0] = true);
        waitFor(() -> refreshed[0] && !venues.querySourceFeatures(null).isEmpty());
    }

    @Test
    public void navigationWithoutAConnectionEndsInAFailure() throws Exception {
        // the user at the entrance, told as a location provider tells the map (stubs/mapboxgl has no location component)
        ((IndoorLocationProviderListener) map).onIndoorLocationChange(new IndoorLocation("gps", 55.6761, 12.5681, 0.0, System.currentTimeMillis()));
        List<String> heard = new ArrayList<>();
        // The server is stopped only after the location is known, so navigation has a start point
        // but no connection.
        StubServer.shared().stop();
        try {
            map.startNavigation(new LatLngFloor(55.6761, 12.5689, 0.0), new DirectionOptions.Builder().build(), new OnNavigationUpdateListener() {
                @Override
                public boolean shouldRecomputeNavigation(@NonNull NavigationInfo navigationInfo) {
                    // Returning false asks for no recomputation while the test waits.
                    return false;
                }

                @Override
                public void navigationDidStart() {
                    heard.add("started");
                }

                @Override
                public void navigationWillStart() {
                    heard.add("will start");
                }

                @Override
                public void navigationDidFail(@NonNull Throwable throwable) {
                    heard.add("failed");
                }
            });
            // Two events are expected: will start, then failed; navigationDidStart must not fire.
            waitFor(() -> heard.size() == 2);
        } finally {
            StubServer.shared().restart();
        }
        assertEquals(List.of("will start", "failed"), heard);
    }

    /**
     * Collects the _id of each feature in the place symbol source, which are the places drawn on
     * the current floor, in the order the source returns them.
     */
    private List<String> placesShown() {
        List<String> ids = new ArrayList<>();
        GeoJsonSource places = map.getMapboxMap().getStyle().getSourceAs(PellatroConstants.PLACE_SYMBOL_SOURCE_NAME);
        for (Feature feature : places.querySourceFeatures(null)) {
            ids.add(feature.getStringProperty("_id"));
        }
        return ids;
    }

    private static List<String> names(List<Floor> floors) {
        List<String> names = new ArrayList<>();
        for (Floor floor : floors) {
            names.add(floor.getName());
        }
        return names;
    }

    /** A finger down and up on the map there; Mapbox confirms a single tap after the double-tap timeout. */
    private void tap(LatLng where) {
        // Projects the coordinate to screen pixels so that the touch lands on that spot of the
        // map.
        PointF point = map.getMapboxMap().getProjection().toScreenLocation(where);
        long now = SystemClock.uptimeMillis();
        view.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        // The finger lifts 50 ms after going down, at the same point, short enough to count as a
        // tap.
        view.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        // Advancing the looper's clock by 500 ms, rather than sleeping, runs the delayed tap
        // confirmation on this thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper while the map's requests to the stub server are answered. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of an idle and a 10 ms sleep, about 10 seconds, after which the final
        // check fails with "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The real sleep lets work outside the looper, such as the server's replies, progress
            // between idles.
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
