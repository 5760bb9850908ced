/*
 * Singleton that owns the app's HTTP and Retrofit setup. The private constructor builds one
 * OkHttpClient with a chain of interceptors: connectivity, forbidden-response and obsolete-token
 * checks, then header injection, then either body logging or unzipping. It also builds one Gson
 * with custom deserializers and a Retrofit for the versioned "/1/" base URL. A second Retrofit for
 * the unversioned root is built on the first call to getNonVersionedApiInterface and shares the
 * same client and Gson. getLanguage and getMacAddr supply values for the request headers.
 */
package com.zenredor.util.retrofit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.UnzippingInterceptor;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.UserJobIndustry;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.ConnectionStatusDeserializer;
import com.zenredor.util.retrofit.postmodels.JobIndustryDeserializer;

import dk.taltaren.utils.NLog;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApi {

    public static final String TAG = RetrofitApi.class.getName();
    // The system property zenredor.server points both at another server, e.g. http://127.0.0.1:8080.
    public static final String API_BASEURL = System.getProperty("zenredor.server", "https://api.app.example") + "/1/";
    /**
     * Reads the same server property, without the "/1/" segment; used only by the non-versioned
     * interface.
     */
    public static final String API_BASEURL_NON_VERSIONED = System.getProperty("zenredor.server", "https://api.app.example") + "/";
    /**
     * Created when the class loads, so App.getInstance() must already be usable the first time
     * getInstance is called.
     */
    private static RetrofitApi ourInstance = new RetrofitApi();
    Retrofit retrofit;
    ApiEndpoints apiInterface;
    ApiEndpointsNonVersioned apiInterfaceNonVersioned;
    private final OkHttpClient client;
    private final Gson gson;

    public static RetrofitApi getInstance() {
        return ourInstance;
    }

    private RetrofitApi() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Interceptors see requests in the order added, so these three run before the headers
        // below are attached; the interceptor added last is nearest the network and gets each
        // response first.
        clientBuilder.addInterceptor(new ConnectivityCheckInterceptor(App.getInstance()));
        clientBuilder.addInterceptor(new ForbiddenResponseInterceptor());
        clientBuilder.addInterceptor(new ObsoleteTokenCheckInterceptor());
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Checked on the caller's request so that a caller-supplied Authorization header
                // is not joined by the app token.
                boolean doesRequestContainAuthHeader = !TextUtils.isEmpty(chain.request().headers().get("Authorization"));
                Request newRequest = chain.request().newBuilder().build();
                Request.Builder newRequestBuilder = newRequest.newBuilder();
                UserLogged user = App.getInstance().getLoggedInUser();
                // Requests whose URL ends in "/config" get no auth headers; the language, source,
                // content-type and version headers below go on every request.
                if(!newRequest.url().toString().endsWith("/config")) {
                    // Precedence: the logged-in user's access token as X-Authorization; otherwise
                    // a stored ACCESS_TOKEN preference if one exists, plus the app token as
                    // Authorization unless the caller already set one.
                    if (user != null && user.getAccessToken() != null) {
                        newRequestBuilder.addHeader("X-Authorization", user.getAccessToken());
                        NLog.d(TAG, "X-Authorization set from user");
                    } else {

                        String appToken = App.getInstance().getResources().getString(R.string.app_authorization);

                        if (App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")) {
                            newRequestBuilder.addHeader(
                                    "X-Authorization",
                                    App.getInstance().getSharedPrefs().getString("ACCESS_TOKEN",
                                            appToken)
                            );
                            NLog.d(TAG, "X-Authorization set from stored token");
                        }
                        Log.d(TAG, "Authorization: app token");
                        if (!doesRequestContainAuthHeader) {
                            newRequestBuilder.addHeader("Authorization", appToken);
                        }
                    }
                }

                NLog.d(TAG, "accept-language: " + getLanguage());
                NLog.d(TAG, "android;+ getMacAddr(): android;" + getMacAddr());

                // Setting Accept-Encoding explicitly stops OkHttp from decompressing responses on
                // its own, which is why release builds also add the UnzippingInterceptor below.
                if (!App.getInstance().DEBUG) {
                    newRequestBuilder.addHeader("Accept-Encoding", "gzip, deflate");
                }

                // addHeader appends rather than replaces, so a caller's own value for any of these
                // names is sent alongside the added one.
                newRequestBuilder.addHeader("accept-language", getLanguage());
                newRequestBuilder.addHeader("login-source", "android;" + getMacAddr());
                newRequestBuilder.addHeader("Content-Type", "application/json");
                newRequestBuilder.addHeader("X-Grip-Version", App.getInstance().getString(R.string.grip_app_name) + "/1.1.343/343");

                newRequest = newRequestBuilder.build();
                return chain.proceed(newRequest);
            }
        });

        // Debug builds log full request and response bodies instead of unzipping them.
        if (App.getInstance().DEBUG) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(interceptor);
        } else {
            clientBuilder.addInterceptor(new UnzippingInterceptor());
        }

        // Connect, write and read each time out after 20 seconds.
        clientBuilder.connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);

        client = clientBuilder.build();

        // BaseModel and BaseArrayModel go through ApiDeserializer, whose own Gson re-parses them,
        // so the Connection, match and thing adapters registered here do not apply to fields
        // nested inside those models.
        gson = new GsonBuilder()
                .setLenient()
                .registerTypeAdapter(Connection.class, new ConnectionStatusDeserializer())
                .registerTypeAdapter(UserJobIndustry.class, new JobIndustryDeserializer())
                .registerTypeAdapter(BaseModel.class, new ApiDeserializer<BaseModel>())
                .registerTypeAdapter(BaseArrayModel.class, new ApiDeserializer<BaseArrayModel>())
                .registerTypeAdapter(BaseThingCardModel.class, new MatchDeserializer())
                .registerTypeAdapter(BaseThingModel.class, new ThingDeserializer())
                .create();

        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(API_BASEURL)
                .client(client)
                .build();

        // Only the versioned interface is created here; the non-versioned one waits for its
        // getter.
        apiInterface = retrofit.create(ApiEndpoints.class);
    }

    public ApiEndpoints getApiInterface() {
        return apiInterface;
    }

    public ApiEndpointsNonVersioned getNonVersionedApiInterface() {
        // Built on the first call and then cached; it reuses client and gson so its headers and
        // parsing match the versioned API.
        if (apiInterfaceNonVersioned == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(API_BASEURL_NON_VERSIONED)
                    .client(client)
                    .build();
            apiInterfaceNonVersioned = retrofit.create(ApiEndpointsNonVersioned.class);
        }

        return apiInterfaceNonVersioned;
    }

    public void setApiInterface(ApiEndpoints apiInterface) {
        this.apiInterface = apiInterface;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Replacing the Retrofit does not rebuild apiInterface, which keeps using the instance created
     * in the constructor.
     */
    public void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public boolean checkIfInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String getLanguage() {
        String lang = App.getInstance().getResources().getConfiguration().locale.getLanguage();
        String country = App.getInstance().getResources().getConfiguration().locale.getCountry();
        // For English in the US this gives "en-US"; a locale without a country gives "en-".
        return lang + "-" + country;
    }

    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is read; if none exists, the loop ends and the
                // fixed fallback below is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is masked to 0–255 and written in hex without zero padding, so the
                    // bytes 0x0A, 0x1B become "a:1b" once the trailing colon is removed below.
                    macAddress.append(Integer.toHexString(b & 0xFF) + ":");
                }

                if (macAddress.length() > 0) {
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                return macAddress.toString();
            }
        } catch (Exception ex) {
        }
        // Also returned when enumerating the interfaces throws, since the catch ignores the
        // exception.
        return "02:00:00:00:00:00";
    }
}
