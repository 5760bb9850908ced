/*
 * Shows CachingPellatroApi answering place queries from the device. With a key the server refuses,
 * getPlace fails with a PellatroApiError until the hall has been downloaded with the accepted key.
 * After that, both a single place and the hall's filtered place list come back.
 */
package io.pellatro.mapwizesdk.api;

import static io.pellatro.mapwizesdk.api.SdkCalls.KEY;
import static io.pellatro.mapwizesdk.api.SdkCalls.await;
import static io.pellatro.mapwizesdk.api.SdkCalls.configuration;
import static io.pellatro.mapwizesdk.api.SdkCalls.download;
import static io.pellatro.mapwizesdk.api.SdkCalls.failure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CachingPellatroApiTest {

    @Test
    public void answersFromTheDeviceOnceTheVenueIsStored() throws Exception {
        // the server refuses this key, so only the device's cache can answer
        CachingPellatroApi api = new CachingPellatroApi(configuration("revoked-key"));
        assertTrue(SdkCalls.<Place>failure(callback -> api.getPlace("p-b1", callback)) instanceof PellatroApiError);

        // Downloading with the accepted key stores the venue on the device, and the revoked-key
        // instance then reads it from there.
        download(configuration(KEY), "v-hall");
        Place place = await(callback -> api.getPlace("p-b1", callback));
        assertEquals("Booth B1", place.getName());
        List<Place> places = await(callback -> api.getPlaces(new ApiFilter.Builder().venueId("v-hall").universeId("u-public").build(), callback));
        // The venue and universe filter must return 6 places for the hall's public universe.
        assertEquals(6, places.size());
    }
}
