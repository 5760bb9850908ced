package io.pellatro.mapwizesdk.map;

/**
 * Receives, on the main thread, the full object behind a preview.
 */
public interface PreviewCallback<T> {

    void getObjectAsync(T object);

    void error(Throwable throwable);
}
