package com.zenredor.util;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.GzipSource;
import okio.Okio;

/**
 * Unzips gzip answers. OkHttp does so itself only when it set Accept-Encoding, and release builds
 * set that header by hand.
 */
public class UnzippingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.body() == null || !"gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            return response;
        }
        ResponseBody body = response.body();
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(ResponseBody.create(body.contentType(), -1L, Okio.buffer(new GzipSource(body.source()))))
                .build();
    }
}
