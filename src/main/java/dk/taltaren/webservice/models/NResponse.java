package dk.taltaren.webservice.models;

import dk.taltaren.webservice.parser.NJSONObject;

import org.json.JSONException;

/**
 * An HTTP response: its status code and its body, read as a JSON object where it is one.
 */
public class NResponse
{
    private final int responseCode;
    private NJSONObject responseJson;

    public NResponse(int responseCode, String responseString)
    {
        this.responseCode = responseCode;
        try
        {
            responseJson = responseString == null ? null : new NJSONObject(responseString);
        }
        catch (JSONException e)
        {
            responseJson = null;
        }
    }

    public int getResponseCode()
    {
        return responseCode;
    }

    /**
     * Null when the body is not a JSON object.
     */
    public NJSONObject getResponseJson()
    {
        return responseJson;
    }
}
