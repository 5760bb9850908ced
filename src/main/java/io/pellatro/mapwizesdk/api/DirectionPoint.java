package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

/**
 * Anything a direction can start or end at: a coordinate, a place or a placelist.
 */
public interface DirectionPoint {

    @NonNull
    DirectionPointWrapper toDirectionWrapper();

    String toJSONString();
}
