/*
 * Marker that also carries a zoom, built through a builder in the same way as MarkerImpl. This
 * builder has no placePreview setter, so getPlacePreview returns null for every instance built
 * here. getZoom is not part of Marker, so callers need the concrete type to read it.
 */
package io.pellatro.mapwizesdk.map;

import io.pellatro.mapwizesdk.api.LatLngFloor;

import java.util.UUID;

class ZoomedMarker implements Marker {

    /**
     * A new random id for each instance, even when built from identical settings.
     */
    private String uuid = UUID.randomUUID().toString();
    private String markerIconName;
    private LatLngFloor latLngFloor;
    private PlacePreview placePreview;
    /**
     * Null unless the builder's zoom method was called.
     */
    private Double zoom;

    public Double getZoom() {
        return zoom;
    }

    @Override
    public LatLngFloor getLatLngFloor() {
        return latLngFloor;
    }

    @Override
    public String getMarkerIconName() {
        return markerIconName;
    }

    @Override
    public PlacePreview getPlacePreview() {
        return placePreview;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    private ZoomedMarker(ZoomedMarkerBuilder builder) {
        markerIconName = builder.markerIconName;
        latLngFloor = builder.latLngFloor;
        placePreview = builder.placePreview;
        zoom = builder.zoom;
    }

    static class ZoomedMarkerBuilder {

        private String markerIconName;
        private LatLngFloor latLngFloor;
        private PlacePreview placePreview;
        private Double zoom;

        public ZoomedMarkerBuilder() {
            // Default icon name unless markerIconName is called; passing null there replaces it
            // with null.
            markerIconName = "pellatro_default_marker_icon";
        }

        public ZoomedMarkerBuilder markerIconName(String markerIconName) {
            this.markerIconName = markerIconName;
            return this;
        }

        public ZoomedMarkerBuilder latLngFloor(LatLngFloor latLngFloor) {
            this.latLngFloor = latLngFloor;
            return this;
        }

        /**
         * Stored as given, with no range check; null is accepted.
         */
        public ZoomedMarkerBuilder zoom(Double zoom) {
            this.zoom = zoom;
            return this;
        }

        public ZoomedMarker build() {
            return new ZoomedMarker(this);
        }
    }
}
