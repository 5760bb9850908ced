/*
 * Keeps JSON trees typed as NJSONObject and NJSONArray all the way down. Every constructor and put
 * passes values through toN, which wraps plain JSON objects, plain arrays and collections. Each
 * get or opt accessor runs toN again, so the cast to the N type holds. The string and map
 * constructors first parse with a plain JSONObject and then copy it through the package-private
 * constructor, so nested values are converted when the object is built.
 */
package dk.taltaren.webservice.parser;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose nested objects and arrays are NJSONObject and NJSONArray. A collection put
 * into it is stored as an array.
 */
public class NJSONObject extends JSONObject
{
    public NJSONObject()
    {
    }

    public NJSONObject(String json) throws JSONException
    {
        this(new JSONObject(json));
    }

    public NJSONObject(Map<String, ?> map) throws JSONException
    {
        this(new JSONObject(map));
    }

    /**
     * Copies each entry through toN. It calls super.put to skip the overridden put, which would
     * run toN a second time.
     */
    NJSONObject(JSONObject source) throws JSONException
    {
        Iterator<String> keys = source.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            super.put(key, toN(source.get(key)));
        }
    }

    static Object toN(Object value) throws JSONException
    {
        // The instanceof checks leave values that are already of the N types untouched. Nulls,
        // strings and numbers fall through and are returned as given.
        if (value instanceof JSONObject && !(value instanceof NJSONObject))
            return new NJSONObject((JSONObject) value);
        if (value instanceof JSONArray && !(value instanceof NJSONArray))
            return new NJSONArray((JSONArray) value);
        // A collection is stored as an array; for example, a list of two strings becomes an
        // NJSONArray holding those two strings.
        if (value instanceof Collection)
            return new NJSONArray(new JSONArray((Collection<?>) value));
        return value;
    }

    @Override
    public NJSONObject put(String name, Object value) throws JSONException
    {
        // Returns this typed as NJSONObject, so chained puts keep the narrower type.
        super.put(name, toN(value));
        return this;
    }

    @Override
    public NJSONObject getJSONObject(String name) throws JSONException
    {
        return (NJSONObject) toN(super.getJSONObject(name));
    }

    @Override
    public NJSONObject optJSONObject(String name)
    {
        try
        {
            return (NJSONObject) toN(super.optJSONObject(name));
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    @Override
    public NJSONArray getJSONArray(String name) throws JSONException
    {
        return (NJSONArray) toN(super.getJSONArray(name));
    }

    @Override
    public NJSONArray optJSONArray(String name)
    {
        try
        {
            return (NJSONArray) toN(super.optJSONArray(name));
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    public NJSONObject getNJSONObject(String name) throws JSONException
    {
        return getJSONObject(name);
    }

    public NJSONObject optNJSONObject(String name)
    {
        return optJSONObject(name);
    }

    public NJSONArray getNJSONArray(String name) throws JSONException
    {
        return getJSONArray(name);
    }
}
