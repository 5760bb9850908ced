/*
 * Compares a direction computed on the device with the one the server returns for the same trip
 * from the entrance to booth B1. Both use the downloaded hall, and both must rise one floor by
 * elevator. DirectionCalculator.computeDirection must also return null for a venue with no stored
 * graph, and for a destination floor with nothing to join it to.
 */
package io.pellatro.mapwizesdk.api;

import static io.pellatro.mapwizesdk.api.SdkCalls.KEY;
import static io.pellatro.mapwizesdk.api.SdkCalls.await;
import static io.pellatro.mapwizesdk.api.SdkCalls.configuration;
import static io.pellatro.mapwizesdk.api.SdkCalls.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectionCalculatorTest {

    @Test
    public void routesUpTheElevatorOnTheDeviceAndOnTheServer() throws Exception {
        PellatroConfiguration configuration = configuration(KEY);
        download(configuration, "v-hall");
        // Both places are fetched from the server, so the device and server directions start from
        // the same Place objects.
        PellatroApiImpl server = new PellatroApiImpl(configuration);
        Place entrance = await(callback -> server.getPlace("p-entrance", callback));
        Place boothB1 = await(callback -> server.getPlace("p-b1", callback));
        // the server refuses this key: the direction can only be computed on the device
        PellatroApi onDevice = new CachingPellatroApi(configuration("revoked-key"));
        Direction local = await(callback -> onDevice.getDirection(entrance, boothB1, false, callback));
        Direction remote = await(callback -> server.getDirection(entrance, boothB1, false, callback));

        // The two results must share one structure. There are two routes; the first runs on floor
        // 0 up to floor 1 through an elevator, and the second has from-floor 0. The start flag is
        // set only on the first route and the end flag on the second.
        for (Direction direction : Arrays.asList(local, remote)) {
            List<Route> routes = direction.getRoutes();
            assertEquals(2, routes.size());
            assertEquals(0.0, routes.get(0).getFloor(), 0);
            assertEquals(1.0, routes.get(0).getToFloor(), 0);
            assertEquals("elevator", routes.get(0).getConnectorTypeTo());
            assertEquals(0.0, routes.get(1).getFromFloor(), 0);
            assertTrue(routes.get(0).getStart() && routes.get(1).getEnd() && !routes.get(0).getEnd());
        }
    }

    @Test
    public void noDirectionOnTheDeviceWithoutAStoredGraphOrAPath() throws Exception {
        PellatroConfiguration configuration = configuration(KEY);
        download(configuration, "v-hall");
        // The factory's api for this configuration is a CachingPellatroApi, and its VenueDao holds
        // the downloaded hall.
        VenueDao cache = ((CachingPellatroApi) PellatroApiFactory.getApi(configuration)).getCache();
        LatLngFloor inAnnex = new LatLngFloorInVenue(55.6770, 12.5700, 0.0, "v-annex");
        // Only v-hall was downloaded, so a trip inside v-annex has no stored graph to route on.
        assertNull(DirectionCalculator.computeDirection(cache, inAnnex, new LatLngFloorInVenue(55.6770, 12.5701, 0.0, "v-annex"), false));
        // no corridor on floor 3 to join the destination to
        LatLngFloor hallFloor0 = new LatLngFloorInVenue(55.6762, 12.5685, 0.0, "v-hall");
        // The destination is a plain LatLngFloor with no venue id, set on a floor where the hall
        // has no path.
        assertNull(DirectionCalculator.computeDirection(cache, hallFloor0, new LatLngFloor(55.6762, 12.5685, 3.0), false));
    }
}
