/*
 * Checks getDistances from the entrance to booths B1 and A1. It must return one distance per
 * destination, in the order given, with B1's larger. B1's distance must equal the cost of the
 * direction getDirection computes for the same pair.
 */
package io.pellatro.mapwizesdk.api;

import static io.pellatro.mapwizesdk.api.SdkCalls.KEY;
import static io.pellatro.mapwizesdk.api.SdkCalls.await;
import static io.pellatro.mapwizesdk.api.SdkCalls.configuration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PellatroApiTest {

    @Test
    public void givesTheDistanceToEachPlaceInTheOrderAskedAsTheCostOfItsDirection() throws Exception {
        PellatroApi api = PellatroApiFactory.getApi(configuration(KEY));
        Place entrance = await(callback -> api.getPlace("p-entrance", callback));
        Place boothB1 = await(callback -> api.getPlace("p-b1", callback));
        Place boothA1 = await(callback -> api.getPlace("p-a1", callback));
        // The explicit ApiCallback<DistanceResponse> type lets await infer its result type,
        // because getDistances is called on that result.
        List<Double> distances = await((ApiCallback<DistanceResponse> callback) ->
                api.getDistances(entrance, Arrays.asList(boothB1, boothA1), false, false, callback)).getDistances();

        assertEquals(2, distances.size());
        // B1 is upstairs, past the elevator
        assertTrue(distances.get(0) > distances.get(1));
        // Distance and direction cost use one measure, so they must match to within 1e-9.
        assertEquals(await((ApiCallback<Direction> callback) -> api.getDirection(entrance, boothB1, false, callback)).cost, distances.get(0), 1e-9);
    }
}
