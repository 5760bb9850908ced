/*
 * Builds each configuration's OkHttpClient and hands out CachingPellatroApi objects. A client
 * keeps cookies in SharedPreferences through PersistentCookieJar and has an OkHttp disk cache in
 * the app cache directory, sized by the configuration. It runs ContextInterceptor on every request
 * and can redirect ports through a system property.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Caches one OkHttpClient and one API per configuration. Entries are keyed by
 * PellatroConfiguration's equals and hashCode, and they are never removed.
 */
public class PellatroApiFactory {

    /**
     * Lookups use the configuration's hashCode, so a configuration whose equals or hashCode result
     * changes after insertion is no longer found.
     */
    private static Map<PellatroConfiguration, CachingPellatroApi> apiInstances = new HashMap<>();
    private static Map<PellatroConfiguration, OkHttpClient> okHttpClients = new HashMap<>();

    static OkHttpClient getOkHttpClient(@NonNull PellatroConfiguration pellatroConfiguration) {
        if (okHttpClients.containsKey(pellatroConfiguration)) {
            return okHttpClients.get(pellatroConfiguration);
        } else {
            PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(pellatroConfiguration.getContext()));

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .cache(new Cache(new File(pellatroConfiguration.getContext().getCacheDir(), "pellatro-http-" + okHttpClients.size()), pellatroConfiguration.getCacheSize()))
                    .addInterceptor(new ContextInterceptor(pellatroConfiguration.getContext()));
            // The setting zenredor.server (see PellatroConfiguration) also gives the port of its host.
            HttpUrl server = HttpUrl.parse(System.getProperty("zenredor.server", ""));
            // HttpUrl.parse returns null for the empty default and for any text that is not a full
            // http or https URL. Without the property, no rewriting interceptor is added.
            if (server != null) {
                // Only requests whose host equals the property's host are rebuilt, with the port
                // replaced and scheme, path and query kept; all others pass unchanged. Example:
                // with the property on port 8080, a request to that host on 443 goes out on 8080.
                clientBuilder.addInterceptor(chain -> chain.proceed(!chain.request().url().host().equals(server.host()) ? chain.request()
                        : chain.request().newBuilder().url(chain.request().url().newBuilder().port(server.port()).build()).build()));
            }

            OkHttpClient client = clientBuilder.build();
            okHttpClients.put(pellatroConfiguration, client);
            return client;
        }
    }

    /**
     * Requires PellatroConfiguration to be started first. Otherwise it throws
     * IllegalStateException.
     */
    public static PellatroApi getApi() {
        if (PellatroConfiguration.getInstance() != null) {
            return getApi(PellatroConfiguration.getInstance());
        } else {
            throw new IllegalStateException("Please call PellatroConfiguration#start method before accessing to the Api");
        }
    }

    public static PellatroApi getApi(@NonNull PellatroConfiguration pellatroConfiguration) {
        // Equal configurations get the same CachingPellatroApi, and a new one is built only on
        // first use.
        if (apiInstances.containsKey(pellatroConfiguration)) {
            return apiInstances.get(pellatroConfiguration);
        } else {
            CachingPellatroApi pellatroApi = new CachingPellatroApi(pellatroConfiguration);
            apiInstances.put(pellatroConfiguration, pellatroApi);
            return pellatroApi;
        }
    }
}
