package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

/**
 * Receives the result of an asynchronous PellatroApi call. A paged answer sends each page but the
 * last to onNext, and the last one to onSuccess.
 */
public interface ApiCallback<T> {

    void onSuccess(@NonNull T object);

    void onFailure(@NonNull Throwable t);

    default void onNext(@NonNull T object) {
    }
}
