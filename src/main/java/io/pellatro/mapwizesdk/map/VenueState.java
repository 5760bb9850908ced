package io.pellatro.mapwizesdk.map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.pellatro.mapwizesdk.api.Floor;
import io.pellatro.mapwizesdk.api.StyleSheet;
import io.pellatro.mapwizesdk.api.Universe;
import io.pellatro.mapwizesdk.api.Venue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the map shows of one venue: its universe, floor and language, chosen among those the
 * venue's metadata offers. A venue opens on its default universe when that is accessible (else the
 * first accessible one), on floor 0 (else its first floor), in its default language.
 */
class VenueState {

    private final Venue venue;
    private List<Universe> universes;
    private Map<String, List<Floor>> floorsByUniverseId;
    private final Map<String, StyleSheet> styleSheets;
    private Universe universe;
    private Floor floor;
    private String language;

    VenueState(@NonNull Venue venue, @NonNull List<Universe> universes, @NonNull Map<String, List<Floor>> floorsByUniverseId, @NonNull Map<String, StyleSheet> styleSheets) {
        this.venue = venue;
        this.universes = universes;
        this.floorsByUniverseId = floorsByUniverseId;
        this.styleSheets = styleSheets;
        this.universe = findUniverse(venue.getDefaultUniverse().getId());
        if (universe == null) {
            universe = universes.isEmpty() ? venue.getDefaultUniverse() : universes.get(0);
        }
        this.floor = defaultFloor(0.0);
        this.language = venue.getDefaultLanguage();
    }

    @NonNull
    Venue getVenue() {
        return venue;
    }

    @NonNull
    Universe getUniverse() {
        return universe;
    }

    @NonNull
    List<Universe> getUniverses() {
        return universes;
    }

    Floor getFloor() {
        return floor;
    }

    /** The floors of the current universe. */
    @NonNull
    List<Floor> getFloors() {
        List<Floor> floors = floorsByUniverseId.get(universe.getId());
        return floors != null ? floors : new ArrayList<Floor>();
    }

    @NonNull
    String getLanguage() {
        return language;
    }

    @Nullable
    StyleSheet getStyleSheet(String styleSheetId) {
        return styleSheets.get(styleSheetId);
    }

    /**
     * Changes to the accessible universe of that id, keeping the floor number where the new
     * universe has that floor. False when the universe is the current one or not accessible.
     */
    boolean setUniverse(@NonNull Universe universe) {
        Universe accessible = findUniverse(universe.getId());
        if (accessible == null || accessible.getId().equals(this.universe.getId())) {
            return false;
        }
        this.universe = accessible;
        this.floor = defaultFloor(floor != null ? floor.getNumber() : null);
        return true;
    }

    /** False when the floor is the current one or the universe has no such floor. */
    boolean setFloor(@Nullable Double floorNumber) {
        Floor found = findFloor(floorNumber);
        if (found == null || found == floor) {
            return false;
        }
        floor = found;
        return true;
    }

    /** A language the venue does not support is ignored. */
    void setLanguage(@NonNull String language) {
        if (venue.getSupportedLanguages().contains(language)) {
            this.language = language;
        }
    }

    void setAccessibleUniverses(@NonNull List<Universe> universes) {
        this.universes = universes;
    }

    void setFloorsByUniverseId(@NonNull Map<String, List<Floor>> floorsByUniverseId) {
        this.floorsByUniverseId = floorsByUniverseId;
    }

    private Universe findUniverse(String universeId) {
        for (Universe candidate : universes) {
            if (candidate.getId().equals(universeId)) {
                return candidate;
            }
        }
        return null;
    }

    private Floor findFloor(Double floorNumber) {
        for (Floor candidate : getFloors()) {
            if (Floor.areSameFloor(floorNumber, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private Floor defaultFloor(Double floorNumber) {
        Floor found = findFloor(floorNumber);
        if (found == null && !getFloors().isEmpty()) {
            found = getFloors().get(0);
        }
        return found;
    }
}
