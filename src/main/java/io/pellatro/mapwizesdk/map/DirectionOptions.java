/*
 * Holds the display choices for a direction: which icons mark its start and end, whether each
 * marker is shown, whether the camera centers on the start and whether the starting floor is
 * shown. Instances come only from Builder.build(), which hands the builder to a private
 * constructor that copies every field once; with no setters, a built object never changes
 * afterwards.
 */
package io.pellatro.mapwizesdk.map;

import androidx.annotation.NonNull;

public class DirectionOptions {

    public String getEndMarkerIconName() {
        return endMarkerIconName;
    }

    public String getStartMarkerIconName() {
        return startMarkerIconName;
    }

    public boolean isCenterOnStart() {
        return centerOnStart;
    }

    public boolean isDisplayEndMarker() {
        return displayEndMarker;
    }

    public boolean isDisplayStartMarker() {
        return displayStartMarker;
    }

    public boolean isDisplayStartingFloor() {
        return displayStartingFloor;
    }

    private String startMarkerIconName;
    private boolean displayStartMarker;
    private String endMarkerIconName;
    private boolean displayEndMarker;
    private boolean centerOnStart;
    private boolean displayStartingFloor;

    public static class Builder {

        /**
         * Left null unless startMarkerIcon is called, so getStartMarkerIconName can return null,
         * while the end icon starts out as DEFAULT_MARKER_NAME.
         */
        private String startMarkerIconName;
        /**
         * All four flags default to true, so a plain new Builder().build() shows both markers,
         * centers on the start and shows the starting floor.
         */
        private boolean displayStartMarker = true;
        private boolean displayEndMarker = true;
        private boolean centerOnStart = true;
        private boolean displayStartingFloor = true;
        private String endMarkerIconName = PellatroConstants.DEFAULT_MARKER_NAME;

        @NonNull
        public DirectionOptions build() {
            // Each call makes a new, separate instance; changing the builder afterwards does not
            // alter options already built, since only strings and booleans are copied into them.
            return new DirectionOptions(this);
        }

        public @NonNull Builder centerOnStart(boolean centerOnStart) {
            this.centerOnStart = centerOnStart;
            return this;
        }

        public @NonNull Builder displayEndMarker(boolean displayEndMarker) {
            this.displayEndMarker = displayEndMarker;
            return this;
        }

        public @NonNull Builder displayStartMarker(boolean displayStartMarker) {
            this.displayStartMarker = displayStartMarker;
            return this;
        }

        public @NonNull Builder displayStartingFloor(boolean displayStartingFloor) {
            this.displayStartingFloor = displayStartingFloor;
            return this;
        }

        public @NonNull Builder endMarkerIcon(@NonNull String markerIconName) {
            this.endMarkerIconName = markerIconName;
            return this;
        }

        public @NonNull Builder startMarkerIcon(@NonNull String markerIconName) {
            this.startMarkerIconName = markerIconName;
            return this;
        }

    }
    
    private DirectionOptions(Builder builder) {
        this.startMarkerIconName = builder.startMarkerIconName;
        this.displayStartMarker = builder.displayStartMarker;
        this.endMarkerIconName = builder.endMarkerIconName;
        this.displayEndMarker = builder.displayEndMarker;
        this.centerOnStart = builder.centerOnStart;
        this.displayStartingFloor = builder.displayStartingFloor;
    }
}
