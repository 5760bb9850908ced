package io.pellatro.mapwizesdk.api;

import androidx.annotation.Nullable;

/**
 * A floor of a venue: its number (0 the ground floor) and its name.
 */
public class Floor {

    private Double number;
    private String name;

    public Floor(Double number, String name) {
        this.number = number;
        this.name = name;
    }

    public Double getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /**
     * True when both are absent, or when the floor has that number.
     */
    public static boolean areSameFloor(@Nullable Double number, @Nullable Floor floor) {
        if (floor == null || floor.getNumber() == null) {
            return number == null;
        }
        return floor.getNumber().equals(number);
    }
}
