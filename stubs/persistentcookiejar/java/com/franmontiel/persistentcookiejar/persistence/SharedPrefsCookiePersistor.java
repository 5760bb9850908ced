/*
 * Stand-in for com.franmontiel:PersistentCookieJar (not served): the members the map SDK calls.
 * Keeps cookies in SharedPreferences, each as its Set-Cookie text, so they survive the process.
 */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {

    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistor(Context context) {
        preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // the key starts with the cookie's domain, which the text names only for domain cookies
            String domain = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            Cookie cookie = Cookie.parse(HttpUrl.get("https://" + domain + "/"), (String) entry.getValue());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void save(Cookie cookie) {
        preferences.edit().putString(key(cookie), cookie.toString()).apply();
    }

    public void remove(Cookie cookie) {
        preferences.edit().remove(key(cookie)).apply();
    }

    private static String key(Cookie cookie) {
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }
}
