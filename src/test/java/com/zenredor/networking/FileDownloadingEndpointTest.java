/*
 * Checks which translation file is loaded for the device locale. setUp resets the stub server,
 * merges the server's config into Properties and registers the test on the default EventBus.
 * download sets the locale, starts the download and pumps the main looper until a
 * TranslationsLoadedEvent bumps the counter, then returns one string from the loaded translation.
 * tearDown unregisters the test and puts the device locale back.
 */
package com.zenredor.networking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenredor.App;
import com.zenredor.eventbus.TranslationsLoadedEvent;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.RetrofitApi;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadingEndpointTest {

    private final Locale deviceLocale = Locale.getDefault();
    /**
     * Counts TranslationsLoadedEvent deliveries; download compares it with its value from before
     * the call.
     */
    private int loaded;

    @Subscribe
    public void on(TranslationsLoadedEvent event) {
        loaded++;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the app is made: its translation URL reads zenredor.server.
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        // Merges the server's config first, so the translation key properties read in the test
        // match what the stub server serves.
        Properties.getInstance().mergeProperties(Properties.createProperties(RetrofitApi.getInstance().getNonVersionedApiInterface().getConfig().execute().body().data));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Locale.setDefault(deviceLocale);
    }

    private String download(Locale device) throws InterruptedException {
        Locale.setDefault(device);
        int before = loaded;
        FileDownloadingEndpoint.downloadTranslations();
        // Up to 500 rounds of 10 ms, about five seconds, each idling the main looper so the posted
        // event gets delivered; the loop stops as soon as the count changes.
        for (int i = 0; i < 500 && loaded == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one event arrives for each download.
        assertEquals(before + 1, loaded);
        return App.data.getTranslation().scheduleButtonsEventProgram;
    }

    @Test
    public void loadsTheDevicesLocaleWhenSupportedElseTheDefaultLocale() throws Exception {
        assertEquals("Event programme", download(Locale.UK));
        assertEquals("Log in", App.data.getTranslation().utilLogin);
        assertEquals("Welcome to Zenredor Event", App.data.getTranslation().getString(Properties.getInstance().getTranslationKeyEmailLoginTitle()));
        // France gets the default locale's text, "Event program", where the UK got "Event
        // programme", so the fallback was taken.
        assertEquals("Event program", download(Locale.FRANCE));
    }
}
