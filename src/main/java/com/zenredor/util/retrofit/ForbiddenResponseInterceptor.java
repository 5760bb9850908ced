package com.zenredor.util.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.zenredor.eventbus.ForbiddenEvent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a ForbiddenEvent on the main thread when the server answers 403; the response goes on to
 * the caller unchanged.
 */
public class ForbiddenResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 403) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ForbiddenEvent());
                }
            });
        }
        return response;
    }
}
