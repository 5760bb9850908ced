package dk.taltaren.webservice;

import android.net.Uri;

import java.util.Iterator;

import org.json.JSONObject;

public class NQueryBuilder
{
    /**
     * The object's entries as a query string to append to a path: "?a=1&b=x%20y", or "" when it
     * has none.
     */
    public static String jsonToQuery(JSONObject json)
    {
        StringBuilder query = new StringBuilder();
        Iterator<String> keys = json.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            query.append(query.length() == 0 ? '?' : '&')
                    .append(Uri.encode(key)).append('=').append(Uri.encode(json.opt(key).toString()));
        }
        return query.toString();
    }
}
