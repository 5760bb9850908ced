package com.zenredor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.zenredor.eventbus.ConnectivityEvent;
import com.zenredor.menu.meetings.MeetingUtil;
import com.zenredor.util.Constants;
import com.zenredor.util.NetworkUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.model.Data;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.widgets.NCircleTransform;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import io.branch.referral.Branch;
import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: the persisted state (data), the logged-in user, the fonts, image loading and the
 * libraries the screens use, started once here.
 */
public class App extends Application {

    private static final String TAG = App.class.getSimpleName();

    /** The file in the app's files folder that holds data between runs. */
    static final String DATA_FILE = "data.json";

    public enum IMAGE_SIZE {NONE, SMALL, MEDIUM, LARGE}

    public enum IMAGE_TRANSFORM_TYPE {NONE, CIRCLE, ROUND_CORNERS, ROUND_CORNERS_BIG}

    // Old Webservice translation headers
    public static final String TRANSLATION_APPLICATION_ID = "zenredor";
    public static final String TRANSLATION_REST_API_KEY = "zenredor-translations";
    public static final String TRANSLATION_ACCEPT_LANGUAGE = "en";
    public static final String TRANSLATION_CACHE_CONTORL = "no-cache";
    public static final String TRANSLATION_POSTMAN_TOKEN = "zenredor";

    /** Seconds that the ids of answered cards are kept. */
    public static final long SAVED_ANSWERS_CACHE_TIME = 24 * 60 * 60;
    /** Fewer stored finds than this makes the list fetch more. */
    public static final int MINIMUM_STORED_FINDS_THRESHOLD = 10;
    public static final float CARD_CAMERA_DISTANCE = 8000;
    public static final int PROFILE_SECTION_COLLAPSED_HEIGHT = NScreenParameters.getDP(150);
    /** The size of the swipe card stack, measured by the screens that show one. */
    public static int FLING_VIEW_WIDTH;
    public static int FLING_VIEW_HEIGHT;

    public static Data data = new Data();
    public static Typeface latoBold;
    public static Typeface latoRegular;
    public static Typeface latoLight;
    public static Typeface latoitalic;
    public static Picasso picasso;

    private static App instance;
    /** Writes and reads data's file one at a time, in the order asked. */
    private static final ExecutorService dataExecutor = Executors.newSingleThreadExecutor();

    /** Base URLs of the old Webservice and of the translation file; zenredor.server replaces the host. */
    public final String WEBSERVICE_URL = server("https://api.app.example") + "/1";
    public final String WEBSERVICE_TRANSLATION_URL = server("https://api.app.example") + "/translations/<locale>.json";
    public boolean DEBUG;

    /** A community to open once the main screen shows (a referral link); below 0 for none. */
    public int firstCommunityToOpen = -1;
    /** MeetingUtil.getInstance() gives the one made here. */
    public MeetingUtil meetingUtil;
    /** The user of a registration still to finish (social connect step). */
    public UserLogged tempUser;
    private Location currentLocation;

    public static App getInstance() {
        return instance;
    }

    private static String server(String url) {
        return System.getProperty("zenredor.server", url);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DEBUG = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        restoreData();

        latoBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
        latoRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        latoLight = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
        latoitalic = Typeface.createFromAsset(getAssets(), "fonts/Lato-Italic.ttf");
        NFontContainer.getInstance().registerFont('b', latoBold);
        NFontContainer.getInstance().registerFont('r', latoRegular);
        NFontContainer.getInstance().registerFont('l', latoLight);
        NFontContainer.getInstance().registerFont('i', latoitalic);

        NScreenParameters.init(this);
        meetingUtil = new MeetingUtil();

        picasso = new Picasso.Builder(this).build();
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException alreadySet) {
            picasso = Picasso.get();
        }

        FacebookSdk.sdkInitialize(this);
        // Install referrers are not read: Branch's store referrer code needs the stores' own
        // libraries, which the build does not have.
        Branch.setPlayStoreReferrerCheckTimeout(0);
        Branch.getAutoInstance(this);
        // The app asks for no location access, so OneSignal does not try to read it.
        OneSignal.setLocationShared(false);
        OneSignal.startInit(this).init();

        // The screens' no-connection banner (BaseFragmentNew) follows the network as it goes and comes back.
        registerReceiver(new BroadcastReceiver() {
            private boolean online = NetworkUtils.isOnline(App.this);

            @Override
            public void onReceive(Context context, Intent intent) {
                if (online != NetworkUtils.isOnline(context)) {
                    online = !online;
                    EventBus.getDefault().post(new ConnectivityEvent(online ? ConnectivityEvent.ConnectivityEventType.CONNECTION_RESTORED
                            : ConnectivityEvent.ConnectivityEventType.CONNECTION_LOST));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public SharedPreferences getSharedPrefs() {
        return getSharedPreferences(Constants.USER_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    // region user

    public UserLogged getLoggedInUser() {
        return data.getUser();
    }

    public void setUser(UserLogged user) {
        data.setUser(user);
    }

    public boolean hasUser() {
        return data.getUser() != null;
    }

    public UserLogged getTempUser() {
        return tempUser;
    }

    /** The logged-in user's id, 0 with no user. */
    public static long getCurrentUserId() {
        return data.getUser() != null ? data.getUser().getId() : 0;
    }

    public static String getCurrentUserIdString() {
        return String.valueOf(getCurrentUserId());
    }

    /** The community shown: the loaded container, else the user's current one. */
    public static int getCurrentContainerId() {
        if (data.getContainer() != null) {
            return data.getContainer().getId();
        }
        return data.getUser() != null ? data.getUser().getCurrentContainerId() : 0;
    }

    public void clearToken() {
        getSharedPrefs().edit().remove(Constants.ACCESS_TOKEN).commit();
    }

    /**
     * After the main screen has reset data: forgets the session that App keeps beside it, so that
     * the login screens start over (a Facebook token would log the user in again).
     */
    public void onLogout() {
        tempUser = null;
        firstCommunityToOpen = -1;
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }

    // endregion

    // region data

    /** Writes data as it is now to its file, off the calling thread. */
    public void saveDataAsync() {
        final String json = new Gson().toJson(data);
        final File file = new File(getFilesDir(), DATA_FILE);
        dataExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                    writer.write(json);
                } catch (Exception e) {
                    NLog.e(TAG + " saveDataAsync", e);
                }
            }
        });
    }

    /** Reads data back from its file, once pending saves are written; a new Data if there is none. */
    void restoreData() {
        final File file = new File(getFilesDir(), DATA_FILE);
        Data restored = null;
        try {
            restored = dataExecutor.submit(() -> {
                if (!file.exists()) {
                    return null;
                }
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    return new Gson().fromJson(reader, Data.class);
                }
            }).get();
        } catch (Exception e) {
            NLog.e(TAG + " restoreData", e);
        }
        data = restored != null ? restored : new Data();
    }

    // endregion

    // region location, floor plans, meetings

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    /** Floor plans need the map SDK's key and application id from the config; the SDK starts with the key. */
    public void setupFloorplans() {
        if (!Properties.getInstance().isFloorPlansEnabled()) {
            return;
        }
        PellatroConfiguration.start(new PellatroConfiguration.Builder(this, Properties.getInstance().getPellatroApiKey()).build());
    }

    /** The click-to-connect service is not part of this app's build: there is nothing to set up. */
    public void setupClick2ConnectIfNeeded() {
    }

    /** Meeting times show in the device's zone where the community has virtual meetings. */
    public static boolean shouldShowMeetingTimeInLocalTimezone() {
        return data.getContainer() != null && data.getContainer().isAllowedVirtualMeeting();
    }

    public static boolean isSameTimezoneAsLocal(String timezone) {
        long now = System.currentTimeMillis();
        return timezone == null || TimeZone.getTimeZone(timezone).getOffset(now) == TimeZone.getDefault().getOffset(now);
    }

    // endregion

    // region images

    public static void loadImage(ImageView view, String url, IMAGE_SIZE size, IMAGE_TRANSFORM_TYPE transform, boolean placeholder) {
        load(TextUtils.isEmpty(url) ? picasso.load((String) null) : picasso.load(url), size, transform, placeholder).into(view);
    }

    public static void loadImage(ImageView view, Uri uri, IMAGE_SIZE size, IMAGE_TRANSFORM_TYPE transform, boolean placeholder) {
        load(picasso.load(uri), size, transform, placeholder).into(view);
    }

    public static void loadImage(ImageView view, int drawable, IMAGE_TRANSFORM_TYPE transform, boolean placeholder) {
        load(picasso.load(drawable), IMAGE_SIZE.NONE, transform, placeholder).into(view);
    }

    /** skipMemoryCache: the file was just rewritten, so a cached copy of it is stale. */
    public static void loadImage(ImageView view, File file, IMAGE_SIZE size, IMAGE_TRANSFORM_TYPE transform, boolean placeholder, boolean skipMemoryCache) {
        RequestCreator request = load(picasso.load(file), size, transform, placeholder);
        if (skipMemoryCache) {
            request.memoryPolicy(MemoryPolicy.NO_CACHE);
        }
        request.into(view);
    }

    /** Scales the image to fit inside the view, keeping all of it. */
    public static void loadImageCenterInside(ImageView view, String url, IMAGE_SIZE size, IMAGE_TRANSFORM_TYPE transform, boolean placeholder) {
        load(TextUtils.isEmpty(url) ? picasso.load((String) null) : picasso.load(url), IMAGE_SIZE.NONE, transform, placeholder)
                .fit().centerInside().into(view);
    }

    private static RequestCreator load(RequestCreator request, IMAGE_SIZE size, IMAGE_TRANSFORM_TYPE transform, boolean placeholder) {
        if (size != IMAGE_SIZE.NONE) {
            // The longer side is capped; smaller images are left as they are.
            int px = NScreenParameters.getDP(size == IMAGE_SIZE.SMALL ? 60 : size == IMAGE_SIZE.MEDIUM ? 120 : 360);
            request.resize(px, px).centerInside().onlyScaleDown();
        }
        if (transform == IMAGE_TRANSFORM_TYPE.CIRCLE) {
            request.transform(new NCircleTransform());
        } else if (transform == IMAGE_TRANSFORM_TYPE.ROUND_CORNERS) {
            request.transform(new RoundCorners(NScreenParameters.getDP(4)));
        } else if (transform == IMAGE_TRANSFORM_TYPE.ROUND_CORNERS_BIG) {
            request.transform(new RoundCorners(NScreenParameters.getDP(12)));
        }
        if (placeholder) {
            request.placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder);
        }
        return request;
    }

    private static class RoundCorners implements Transformation {
        private final int radius;

        RoundCorners(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            if (output != source) {
                source.recycle();
            }
            return output;
        }

        @Override
        public String key() {
            return "round" + radius;
        }
    }

    // endregion
}
