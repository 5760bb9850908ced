/*
 * Copies a JSONArray into one whose elements have passed through NJSONObject.toN, so its object
 * lookups return NJSONObject.
 */
package dk.taltaren.webservice.parser;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSONArray whose nested objects and arrays are NJSONObject and NJSONArray.
 */
public class NJSONArray extends JSONArray
{
    NJSONArray(JSONArray source) throws JSONException
    {
        for (int i = 0; i < source.length(); i++)
        {
            put(NJSONObject.toN(source.get(i)));
        }
    }

    @Override
    public NJSONObject getJSONObject(int index) throws JSONException
    {
        // toN returns an already-converted element as it is and converts a plain one, so the cast
        // holds either way.
        return (NJSONObject) NJSONObject.toN(super.getJSONObject(index));
    }

    @Override
    public NJSONObject optJSONObject(int index)
    {
        try
        {
            // optJSONObject gives null for a missing or non-object element, and toN passes null
            // through, so the result is null too.
            return (NJSONObject) NJSONObject.toN(super.optJSONObject(index));
        }
        catch (JSONException e)
        {
            // Reached only when converting a plain nested object fails.
            return null;
        }
    }

    public NJSONObject getNJSONObject(int index) throws JSONException
    {
        return getJSONObject(index);
    }
}
