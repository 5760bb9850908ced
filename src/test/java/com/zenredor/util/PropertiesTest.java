/*
 * A Robolectric test of the app's settings: it reads the resource settings and merges the server's
 * config over them. Those merged settings are saved. It then checks that, with the network off,
 * the config call fails while the stored copy loads with the same values.
 */
package com.zenredor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.zenredor.App;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {

    @Test
    public void theServersConfigIsMergedOverTheResourcesAndStoredForOfflineStarts() throws Exception {
        String server = StubServer.shared().url();
        // A fresh app starts with no stored settings, so the stored copy checked below can only
        // come from saveProperties.
        assertFalse(Properties.hasStoredProperties());

        Properties properties = Properties.getInstance();
        // The resource settings are read first, so the server's values override them where both
        // are set.
        properties.readSettingsfromXML(App.getInstance());
        properties.mergeProperties(Properties.createProperties(RetrofitApi.getInstance().getNonVersionedApiInterface().getConfig().execute().body().data));
        Properties.saveProperties();
        assertEquals("zenredor", properties.APP_ID);
        assertEquals("Zenredor", properties.APP_NAME);
        assertFalse(properties.getIsSSOEnabled());
        assertTrue(properties.SSO_METADATA.getValidEmailRequired());
        assertTrue(properties.getEmailInLoginEnabled());
        assertEquals(Color.parseColor("#1E6FB8"), properties.getGlobalColor());
        // The banner URL points to the stub server, so the expected value is built from its URL.
        assertEquals(server + "/files/banner.png", properties.getBannerUrl());
        assertEquals(Arrays.asList("en-us", "en-gb"), properties.getSupportedLocales());
        assertEquals("config_login_badge_header", properties.getTranslationKeyEmailLoginTitle());
        assertTrue(properties.isFloorPlansEnabled());

        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the config call throws NoInternetException, so the values below
        // can only come from storage.
        assertThrows(NoInternetException.class, () -> RetrofitApi.getInstance().getNonVersionedApiInterface().getConfig().execute());
        assertTrue(Properties.hasStoredProperties());
        Properties stored = Properties.loadStoredProperties();
        assertEquals("en-us", stored.getDefaultLocale());
        assertEquals(server + "/files/banner.png", stored.getBannerUrl());
        assertEquals(Color.parseColor("#1E6FB8"), stored.getGlobalColor());
        assertEquals("zenredor", stored.APP_ID);
    }
}
