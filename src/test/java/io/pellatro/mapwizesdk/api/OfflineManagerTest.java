/*
 * Follows an offline download of the hall's public universe. Progress ends at 100, OfflineManager
 * lists the venue, the cache finds it by alias, and MapDataSource serves floor content from the
 * device. A repeat download fetches nothing until the stored venue-universe entry is reset.
 */
package io.pellatro.mapwizesdk.api;

import static io.pellatro.mapwizesdk.api.SdkCalls.KEY;
import static io.pellatro.mapwizesdk.api.SdkCalls.awaitMapData;
import static io.pellatro.mapwizesdk.api.SdkCalls.configuration;
import static io.pellatro.mapwizesdk.api.SdkCalls.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineManagerTest {

    @Test
    public void downloadsAVenueThenServesItsContentFromTheDevice() throws Exception {
        PellatroConfiguration configuration = configuration(KEY);
        // download collects every percent reported, and the last one must be 100.
        List<Integer> progress = download(configuration, "v-hall");
        assertEquals(100, (int) progress.get(progress.size() - 1));

        assertEquals("Expo Hall", new OfflineManager(configuration).getOfflineVenues().get(0).getName());
        // The cast holds because the factory returns a CachingPellatroApi for this configuration,
        // and its VenueDao is where the download stored the venue.
        VenueDao cache = ((CachingPellatroApi) PellatroApiFactory.getApi(configuration)).getCache();
        assertEquals("v-hall", cache.getVenues(new ApiFilter.Builder().alias("expo-hall").build()).get(0).getId());
        // no refresh asked: the stored floor content answers
        VenueContentResponse content = awaitMapData(callback -> new MapDataSource(configuration).getVenueContent("v-hall", "u-public", 1.0, false, false, callback));
        assertEquals("l-first", content.getLayers().get(0).getId());
    }

    @Test
    public void downloadsAgainOnlyWhenTheServerReportsAChange() throws Exception {
        PellatroConfiguration configuration = configuration(KEY);
        download(configuration, "v-hall");
        // An empty progress list means onProgress never fired, so the venue data was not fetched
        // again.
        assertTrue("unchanged since the download: nothing fetched", download(configuration, "v-hall").isEmpty());

        // as if downloaded before the venue's last update
        ((CachingPellatroApi) PellatroApiFactory.getApi(configuration)).getCache().insertVenueUniverse("v-hall", "u-public", 0.0, 0);
        // After that reset the download runs in full again and reports 100 at the end.
        List<Integer> progress = download(configuration, "v-hall");
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }
}
