package io.pellatro.mapwizesdk.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.HttpUrl;

/**
 * This class is used in Pellatro SDK initialisation {@link #start(PellatroConfiguration)}
 *
 * @see #start(PellatroConfiguration)
 */
public class PellatroConfiguration implements Parcelable {

    /**
     * Process-wide configuration. It is null until start is called and, once set, is never
     * replaced by this class.
     */
    private static PellatroConfiguration instance;

    public static final Creator<PellatroConfiguration> CREATOR = new Creator<PellatroConfiguration>() {
        @Override
        public PellatroConfiguration createFromParcel(Parcel in) {
            return new PellatroConfiguration(in);
        }

        @Override
        public PellatroConfiguration[] newArray(int size) {
            return new PellatroConfiguration[size];
        }
    };

    /**
     * Returns null until start has been called, so callers must handle a missing configuration.
     */
    @Nullable
    public static PellatroConfiguration getInstance() {
        return instance;
    }

    /**
     * Only the first call takes effect. Later calls are ignored, even when they pass a different
     * configuration.
     */
    public static void start(PellatroConfiguration configuration) {
        if (instance == null) {
            PellatroConfiguration.instance = configuration;
        }
    }

    /**
     * Not part of the parcel format. writeToParcel carries the other seven fields only.
     */
    private Context context;
    private String apiKey;
    private String serverScheme;
    private String serverHost;
    private String serverApiPath;
    private int cacheSize;
    private String styleUrl;
    private int refreshInterval;

    @NonNull
    public String getApiKey() {
        return apiKey;
    }

    @NonNull
    public int getCacheSize() {
        return cacheSize;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    @NonNull
    public String getServerApiPath() {
        return serverApiPath;
    }

    @NonNull
    public String getServerHost() {
        return serverHost;
    }

    @NonNull
    public String getServerScheme() {
        return serverScheme;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one to one.
        // Adding, removing or reordering a field here must be mirrored there.
        dest.writeString(apiKey);
        dest.writeString(serverScheme);
        dest.writeString(serverHost);
        dest.writeString(serverApiPath);
        dest.writeInt(cacheSize);
        dest.writeString(styleUrl);
        dest.writeInt(refreshInterval);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected PellatroConfiguration(Parcel in) {
        apiKey = in.readString();
        serverScheme = in.readString();
        serverHost = in.readString();
        serverApiPath = in.readString();
        cacheSize = in.readInt();
        styleUrl = in.readString();
        refreshInterval = in.readInt();
    }

    /**
     * Use this builder to instantiate a PellatroConfiguration object
     */
    public static class Builder {
        private Context context;
        private String apiKey;
        /**
         * Defaults point at the public API. serverUrl replaces scheme, host and path together,
         * never one alone.
         */
        private String serverScheme = "https";
        private String serverHost = "api.pellatro.io";
        /**
         * The path keeps its trailing slash, as in "v1/".
         */
        private String serverApiPath = "v1/";
        /**
         * 1024 * 1024 * 50 = 52,428,800 bytes, i.e. 50 MiB.
         */
        private int cacheSize = 1024 * 1024 * 50;
        private String styleUrl;
        private int refreshInterval = 30000;

        /**
         * Constructor of the Builder
         *
         * @param context application context
         * @param apiKey Pellatro api key
         */
        public Builder(@NonNull Context context, @NonNull String apiKey) {
            this.context = context;
            this.apiKey = apiKey;
            // The setting zenredor.server (e.g. http://127.0.0.1:8080) points the API at that server,
            // under map/v1/. Its port is set where the HTTP client is built (PellatroApiFactory).
            HttpUrl server = HttpUrl.parse(System.getProperty("zenredor.server", ""));
            if (server != null) {
                serverUrl(server.scheme(), server.host(), "map/v1/");
            }
            // The default style URL is built from the key passed here and ends in "?key=" followed
            // by that key. A later styleUrl call replaces it outright.
            this.styleUrl = "https://outdoor.pellatro.io/styles/pellatro/style.json?key=" + apiKey;
        }

        /**
         * Create the configuration from this builder
         *
         * @return an instance of PellatroConfiguration
         */
        @NonNull
        public PellatroConfiguration build() {
            return new PellatroConfiguration(this);
        }

        /**
         * Set the cache size
         *
         * @param cacheSize size of the cache in Byte
         * @return current builder
         */
        @NonNull
        public Builder cacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        /**
         * Set the refresh interval.
         *
         * @param refreshInterval the refresh interval
         * @return current builder
         */
        @NonNull
        public Builder refreshInterval(int refreshInterval) {
            this.refreshInterval = refreshInterval;
            return this;
        }

        /**
         * Set the server URL
         *
         * @param scheme  http or https
         * @param host    host of the server (e.g. api.pellatro.io)
         * @param apiPath rest api path (e.g. v1/)
         * @return current builder
         */
        @NonNull
        public Builder serverUrl(@NonNull String scheme, @NonNull String host, @NonNull String apiPath) {
            this.serverScheme = scheme;
            this.serverHost = host;
            this.serverApiPath = apiPath;
            return this;
        }

        /**
         * Set the style url for map display
         *
         * @param styleUrl the style url
         * @return current builder
         */
        @NonNull
        public Builder styleUrl(String styleUrl) {
            this.styleUrl = styleUrl;
            return this;
        }
    }


    /**
     * Copies the builder's values, so changing the builder after build does not alter this
     * configuration.
     */
    private PellatroConfiguration(Builder builder) {
        context = builder.context;
        apiKey = builder.apiKey;
        serverScheme = builder.serverScheme;
        serverHost = builder.serverHost;
        serverApiPath = builder.serverApiPath;
        cacheSize = builder.cacheSize;
        styleUrl = builder.styleUrl;
        refreshInterval = builder.refreshInterval;
    }
}
