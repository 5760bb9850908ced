/*
 * Read-only marker contract: floor-aware position, icon name, place preview and string identifier.
 */
package io.pellatro.mapwizesdk.map;

import io.pellatro.mapwizesdk.api.LatLngFloor;

public interface Marker {

    LatLngFloor getLatLngFloor();

    String getMarkerIconName();

    PlacePreview getPlacePreview();

    String getUuid();

}
