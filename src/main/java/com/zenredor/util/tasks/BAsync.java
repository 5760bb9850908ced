/*
 * Base for background web requests on Android's AsyncTask: a subclass supplies the call, the
 * parsing and a data hook, and the outcome is routed to a listener on the main thread.
 * doInBackground fills one Holder with the OkHttp response, the parsed object and an error code,
 * where 0 means no local failure, and onPostExecute reads that holder to pick the callback. A 401
 * or 403 status goes to onUnAuthorized, other failures go to onError, and onAlways follows every
 * outcome.
 */
package com.zenredor.util.tasks;

import android.os.AsyncTask;

import dk.taltaren.utils.NLog;

import okhttp3.Response;

public abstract class BAsync<T> extends AsyncTask<Void, Void, BAsync.Holder<T>> {

    private BAsyncListener<T> listener;
    private Holder<T> mHolder;
    private boolean mIsFetching = false;

    public interface BAsyncListener<T> {
        void onSuccess(T result);

        void onError(int errorCode);

        void onUnAuthorized(int code);

        void onAlways();
    }

    public BAsync(BAsyncListener<T> listener) {
        this.listener = listener;
        mHolder = new Holder<>();
    }

    @Override
    protected Holder<T> doInBackground(Void... params) {
        // Values left in the shared holder are cleared before the new call fills it.
        mIsFetching = true;
        mHolder.obj = null;
        mHolder.response = null;
        mHolder.errorCode = 0;

        try {

            mHolder.response = doWebserviceCall();

            if (mHolder.response == null) {
                // A null response is treated like a thrown exception, so the check below never
                // dereferences it.
                mHolder.errorCode = 997;
            }
        } catch (Exception e) {
            NLog.e(e);
            mHolder.errorCode = 997;
        }

        try {
            // Parsing runs only for 2xx responses. A parse or setData exception is logged and
            // reported through onError with code 997.
            if (mHolder.errorCode == 0 && mHolder.response.isSuccessful()) {
                mHolder.obj = doParsing(mHolder.response);
                setData(mHolder.obj);
            }

        } catch (Exception e) {
            NLog.e(e);
            mHolder.errorCode = 997;
        }

        return mHolder;
    }

    @Override
    protected void onPostExecute(Holder<T> result) {

        mIsFetching = false;

        if (listener == null) {
            return;
        }
        if (result.errorCode == 0 && result.response.isSuccessful()) {
            listener.onSuccess(result.obj);
            listener.onAlways();
        } else {
            // A local error code wins over the HTTP status: a 404 response with errorCode 0
            // reports 404, while a parse failure on a 200 reports 997.
            int code = result.errorCode != 0 ? result.errorCode : result.response.code();
            if (code == 401 || code == 403) {
                listener.onUnAuthorized(code);
            } else {
                listener.onError(code);
            }
            listener.onAlways();
        }
    }

    public boolean isFetching() {
        return mIsFetching;
    }


    protected abstract T doParsing(Response response) throws Exception;

    protected abstract Response doWebserviceCall() throws Exception;


    protected abstract void setData(T obj) throws Exception;


    public static class Holder<T> {
        Response response;
        T obj;
        int errorCode;
    }
}
