package com.zenredor.util.retrofit;

import android.content.Context;

import com.zenredor.App;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Fails each request with NoInternetException when the device has no connected network. The
 * network is the one of the app running now, not of the one the client was built in.
 */
public class ConnectivityCheckInterceptor implements Interceptor {

    public ConnectivityCheckInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!RetrofitApi.getInstance().checkIfInternet(App.getInstance())) {
            throw new NoInternetException();
        }
        return chain.proceed(chain.request());
    }
}
