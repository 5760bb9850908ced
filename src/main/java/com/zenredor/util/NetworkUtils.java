/*
 * isOnline reads the active network from ConnectivityManager, and addProtocolToUrlIfNeeded
 * prefixes http to a URL that lacks a scheme.
 */
package com.zenredor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Having no active network counts as offline.
        return network != null && network.isConnected();
    }

    /** "example.org" becomes "http://example.org"; a URL with a scheme is kept. */
    public static String addProtocolToUrlIfNeeded(String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }
}
