package dk.taltaren.tasks;

import android.os.AsyncTask;

import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.NWebserviceConstants;
import dk.taltaren.webservice.models.NResponse;

/**
 * Runs doWebserviceCall, then doParsing and setData for a successful response, in the background,
 * and reports to the listener on the main thread: onSuccess, onError with the status code, or
 * onConnectionError with CONNECTION_ERROR when the call, doParsing or setData failed or the call gave
 * nothing; onAlways after each.
 */
public abstract class NAsyncV2<T> extends AsyncTask<Void, Void, NResponse>
{
    public static final int CONNECTION_ERROR = 997;

    public interface NAsyncListener<T>
    {
        void onSuccess(T result);

        void onConnectionError(int statusCode);

        void onError(int errorCode);

        void onAlways();
    }

    private final NAsyncListener<T> listener;
    private T result;

    public NAsyncV2(NAsyncListener<T> listener)
    {
        this.listener = listener;
    }

    @Override
    protected NResponse doInBackground(Void... params)
    {
        NResponse response;
        try
        {
            response = doWebserviceCall();
        }
        catch (Exception e)
        {
            NLog.e(e);
            return null;
        }
        // A parse or setData exception is logged and reported as a connection error, not as success.
        try
        {
            if (NWebserviceConstants.isApiSuccess(response))
            {
                result = doParsing(response);
                setData(result);
            }
        }
        catch (Exception e)
        {
            NLog.e(e);
            return null;
        }
        return response;
    }

    @Override
    protected void onPostExecute(NResponse response)
    {
        if (listener == null)
            return;
        if (response == null)
            listener.onConnectionError(CONNECTION_ERROR);
        else if (NWebserviceConstants.isApiSuccess(response))
            listener.onSuccess(result);
        else
            listener.onError(response.getResponseCode());
        listener.onAlways();
    }

    protected abstract NResponse doWebserviceCall() throws Exception;

    protected abstract T doParsing(NResponse response) throws Exception;

    protected abstract void setData(T obj) throws Exception;
}
