package com.zenredor.util.retrofit;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails each request with NoInternetException when the device has no connected network.
 */
public class ConnectivityCheckInterceptor implements Interceptor {

    private final Context context;

    public ConnectivityCheckInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!RetrofitApi.getInstance().checkIfInternet(context)) {
            throw new NoInternetException();
        }
        return chain.proceed(chain.request());
    }
}
