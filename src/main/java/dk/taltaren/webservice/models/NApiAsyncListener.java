package dk.taltaren.webservice.models;

/**
 * The outcome of an API task, by HTTP status code.
 */
public interface NApiAsyncListener
{
    void onSuccess(int httpResponseCode);

    void onAlways();

    void onError(int httpResponseCode);

    void onConnectionError(int httpResponseCode);
}
