/*
 * Decides from its HTTP status whether an API answer counts as a success.
 */
package dk.taltaren.webservice;

import dk.taltaren.webservice.models.NResponse;

public class NWebserviceConstants
{
    /**
     * True for a 2xx status.
     */
    public static boolean isApiSuccess(int httpCode)
    {
        // The upper bound is exclusive: 204 passes and 304 fails.
        return httpCode >= 200 && httpCode < 300;
    }

    public static boolean isApiSuccess(NResponse response)
    {
        // A null response counts as a failure instead of throwing.
        return response != null && isApiSuccess(response.getResponseCode());
    }
}
