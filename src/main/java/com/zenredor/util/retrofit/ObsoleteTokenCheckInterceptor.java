package com.zenredor.util.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.zenredor.eventbus.ObsoleteTokenEvent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts an ObsoleteTokenEvent on the main thread when the server answers 401, i.e. does not know
 * the user's token; the response goes on to the caller unchanged.
 */
public class ObsoleteTokenCheckInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 401) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ObsoleteTokenEvent());
                }
            });
        }
        return response;
    }
}
