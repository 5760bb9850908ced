/*
 * Reads the seeded venues through two clients. PellatroApiImpl lists both venues. VenueApi returns
 * the hall found by alias with its icons, then its metadata with the Danish translation and floors
 * per universe, then the first floor's layers and features.
 */
package io.pellatro.mapwizesdk.api;

import static io.pellatro.mapwizesdk.api.SdkCalls.KEY;
import static io.pellatro.mapwizesdk.api.SdkCalls.await;
import static io.pellatro.mapwizesdk.api.SdkCalls.awaitMapData;
import static io.pellatro.mapwizesdk.api.SdkCalls.configuration;
import static org.junit.Assert.assertEquals;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VenueApiTest {

    @Test
    public void fetchesTheVenuesThenOneVenuesMetadataAndFloorContent() throws Exception {
        PellatroConfiguration configuration = configuration(KEY);
        List<Venue> venues = await(callback -> new PellatroApiImpl(configuration).getVenues(new ApiFilter.Builder().build(), callback));
        assertEquals(2, venues.size());

        VenueApi api = new VenueApi(configuration);
        // Filtering by the alias expo-hall yields the hall as a GeoJSON feature whose _id property
        // holds the venue id.
        VenuesResponse hall = awaitMapData(callback -> api.getVenues(new ApiFilter.Builder().alias("expo-hall").build(), false, callback));
        assertEquals("v-hall", hall.getFeatureCollection().features().get(0).getStringProperty("_id"));
        assertEquals("venue-icon", hall.getPellatroIcons().get(0).getIconKey());

        VenueMetadataResponse metadata = awaitMapData(callback -> api.getVenueMetadata("v-hall", false, callback));
        assertEquals("Messehal", metadata.getVenue().getTranslation("da").getTitle());
        // Floors are grouped by universe id; index 1 of the public universe's list is First floor.
        assertEquals("First floor", metadata.getFloorsByUniverseId().get("u-public").get(1).getName());

        // Content is asked for floor number 1.0 of the public universe and must hold layer l-first
        // and two features.
        VenueContentResponse firstFloor = awaitMapData(callback -> api.getVenueContent("v-hall", "u-public", 1.0, false, callback));
        assertEquals("l-first", firstFloor.getLayers().get(0).getId());
        assertEquals(2, firstFloor.getFeatureCollection().features().size());
    }
}
