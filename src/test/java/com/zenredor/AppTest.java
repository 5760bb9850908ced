/*
 * Robolectric tests of the App singleton and its static data: a save followed by a restore brings
 * back the user, communities, scans and translations; logout drops the Facebook token and the
 * community to open; and the font style characters map to App's typefaces. The tests share App's
 * static state.
 */
package com.zenredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.gson.Gson;
import com.zenredor.util.model.Data;
import com.zenredor.util.model.Translation;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.Scan;
import com.zenredor.util.retrofit.models.UserLogged;

import dk.taltaren.controllers.font.NFontContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** App keeps its state between runs and starts what the screens use. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void dataSurvivesASaveAndARestart() {
        App app = App.getInstance();
        Translation translation = new Translation();
        translation.setTranslationMap(Collections.singletonMap("apptour_done", "Done"));
        App.data.setTranslation(translation);
        // Parsed from JSON the way the server's answer is; current_container_id 3 matches the
        // community and scan id set below.
        app.setUser(new Gson().fromJson("{\"id\":7,\"access_token\":\"t7\",\"current_container_id\":3}", UserLogged.class));
        App.data.getUserCommunities().add(new Gson().fromJson("{\"id\":3,\"name\":\"Expo\"}", Container.class));
        // Stored under container 3, which the getScanId(3) assert reads back.
        App.data.saveScanId("QR-7", 3);
        Scan scan = new Scan();
        scan.setScanId("B1");
        App.data.addSuccessfulScan(scan);
        App.data.addScannedBadgeId("B2");
        app.saveDataAsync();

        // A fresh Data object, so the asserts pass only if restoreData reads back what was saved.
        App.data = new Data();
        app.restoreData();

        assertEquals("t7", app.getLoggedInUser().getAccessToken());
        assertEquals(3, App.getCurrentContainerId());
        assertEquals("Done", App.data.getTranslation().getString("apptour_done"));
        assertEquals("Expo", App.data.getUserJoinedContainers().get(0).getName());
        assertEquals("QR-7", App.data.getScanId(3));
        assertEquals("B1", App.data.getSuccessfulScan("B1").getScanId());
        assertEquals(Collections.singletonList("B2"), App.data.getScannedOfflineBadgeIds());
        // B2 was added only as an offline badge id, not as a scan, so this checks that the two
        // lists are kept apart.
        assertNull(App.data.getSuccessfulScan("B2"));
    }

    @Test
    public void logoutForgetsTheFacebookLoginSoTheLoginScreenDoesNotUseItAgain() {
        // Stands in for the token that the Facebook SDK keeps after a login.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "1234567890", "u1", null, null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        // Any value other than -1, so the reset on logout can be seen.
        App.getInstance().firstCommunityToOpen = 4;

        App.getInstance().onLogout();

        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(-1, App.getInstance().firstCommunityToOpen);
    }

    @Test
    public void theScreensStyleCharsGiveTheFontsLoadedFromAssets() {
        TextView bold = new TextView(App.getInstance());
        TextView light = new TextView(App.getInstance());
        NFontContainer.getInstance().setFont('b', bold);
        NFontContainer.getInstance().setFont('l', light);

        assertSame(App.latoBold, bold.getTypeface());
        assertSame(App.latoLight, light.getTypeface());
        // Guards the assertSame checks, which would also pass if both values were null.
        assertNotNull(App.latoLight);
    }
}
