/*
 * An immutable set of four flags, made only through Builder.build and carried in
 * PellatroFragment's arguments as a Serializable. PellatroFragment reads the getters once the view
 * is created.
 */
package io.pellatro.mapwizeui;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Which of PellatroFragment's controls are hidden. Each is shown unless its Builder call hides it.
 */
public class PellatroFragmentUISettings implements Serializable {

    /**
     * Final, copied from the builder once; later calls on the builder do not change a settings
     * object that is already built.
     */
    private final boolean compassHidden;
    private final boolean floorControllerHidden;
    private final boolean followUserButtonHidden;
    private final boolean menuButtonHidden;

    /**
     * Private, so Builder.build is the only way to make one.
     */
    private PellatroFragmentUISettings(Builder builder) {
        compassHidden = builder.compassHidden;
        floorControllerHidden = builder.floorControllerHidden;
        followUserButtonHidden = builder.followUserButtonHidden;
        menuButtonHidden = builder.menuButtonHidden;
    }

    public boolean isCompassHidden() {
        return compassHidden;
    }

    public boolean isFloorControllerHidden() {
        return floorControllerHidden;
    }

    public boolean isFollowUserButtonHidden() {
        return followUserButtonHidden;
    }

    public boolean isMenuButtonHidden() {
        return menuButtonHidden;
    }

    public static class Builder {
        /**
         * Java defaults these to false.
         */
        private boolean compassHidden;
        private boolean floorControllerHidden;
        private boolean followUserButtonHidden;
        private boolean menuButtonHidden;

        @NonNull
        public Builder compassHidden(boolean compassHidden) {
            this.compassHidden = compassHidden;
            return this;
        }

        @NonNull
        public Builder floorControllerHidden(boolean floorControllerHidden) {
            this.floorControllerHidden = floorControllerHidden;
            return this;
        }

        @NonNull
        public Builder followUserButtonHidden(boolean followUserButtonHidden) {
            this.followUserButtonHidden = followUserButtonHidden;
            return this;
        }

        @NonNull
        public Builder menuButtonHidden(boolean menuButtonHidden) {
            this.menuButtonHidden = menuButtonHidden;
            return this;
        }

        @NonNull
        public PellatroFragmentUISettings build() {
            return new PellatroFragmentUISettings(this);
        }
    }
}
