/*
 * Marker built through a builder: the builder collects icon name, position and preview, and build
 * copies them into a new instance. Calling placePreview also sets the position to the preview's
 * default center, so call order decides the position: a later latLngFloor call overrides it, and
 * an earlier one is overwritten.
 */
package io.pellatro.mapwizesdk.map;

import io.pellatro.mapwizesdk.api.LatLngFloor;

import java.util.UUID;

class MarkerImpl implements Marker {

    /**
     * A fresh random id for each instance, so two builds with identical settings still get
     * different ids.
     */
    private String uuid = UUID.randomUUID().toString();
    private String markerIconName;
    private LatLngFloor latLngFloor;
    private PlacePreview placePreview;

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

    private MarkerImpl(MarkerImplBuilder builder) {
        markerIconName = builder.markerIconName;
        latLngFloor = builder.latLngFloor;
        placePreview = builder.placePreview;
    }

    static class MarkerImplBuilder {

        private String markerIconName;
        private LatLngFloor latLngFloor;
        private PlacePreview placePreview;

        public MarkerImplBuilder() {
            // Default icon name unless markerIconName is called; passing null there replaces it
            // with null.
            markerIconName = "pellatro_default_marker_icon";
        }

        public MarkerImplBuilder markerIconName(String markerIconName) {
            this.markerIconName = markerIconName;
            return this;
        }

        public MarkerImplBuilder placePreview(PlacePreview placePreview) {
            this.placePreview = placePreview;
            // A null preview throws NullPointerException here, because its default center is read.
            this.latLngFloor = placePreview.getDefaultCenter();
            return this;
        }

        public MarkerImplBuilder latLngFloor(LatLngFloor latLngFloor) {
            this.latLngFloor = latLngFloor;
            return this;
        }

        public MarkerImpl build() {
            return new MarkerImpl(this);
        }
    }
}
