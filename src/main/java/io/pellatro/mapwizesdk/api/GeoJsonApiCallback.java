package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives map data. A null result means the cached copy was revalidated and is unchanged.
 */
public interface GeoJsonApiCallback<T> {

    void onSuccess(@Nullable T object);

    void onFailure(@NonNull Throwable throwable);
}
