/*
 * Bundles what one venue metadata response yields: the venue, its accessible universes, floors
 * grouped by universe id, icons, and style sheets indexed by id. The getters return the stored
 * collections themselves, so changes made through them affect this object.
 */
package io.pellatro.mapwizesdk.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VenueMetadataResponse {

    private Venue venue;
    private List<Universe> accessibleUniverses;
    private Map<String, StyleSheet> styleSheets = new HashMap<>();
    private Map<String, List<Floor>> floorsByUniverseId;
    private List<PellatroIcon> pellatroIcons;

    VenueMetadataResponse(Venue venue, List<Universe> accessibleUniverses, Map<String, List<Floor>> floorsByUniverseId, List<PellatroIcon> pellatroIcons, List<StyleSheet> styleSheets) {
        this.venue = venue;
        this.accessibleUniverses = accessibleUniverses;
        this.floorsByUniverseId = floorsByUniverseId;
        this.pellatroIcons = pellatroIcons;
        // Indexes style sheets by id; with duplicate ids the later sheet replaces the earlier, and
        // a null list throws NullPointerException.
        for (StyleSheet styleSheet : styleSheets) {
            this.styleSheets.put(styleSheet.getId(), styleSheet);
        }
    }

    public List<Universe> getAccessibleUniverses() {
        return accessibleUniverses;
    }

    public Map<String, List<Floor>> getFloorsByUniverseId() {
        return floorsByUniverseId;
    }

    public List<PellatroIcon> getPellatroIcons() {
        return pellatroIcons;
    }

    public Map<String, StyleSheet> getStyleSheets() {
        return styleSheets;
    }

    public Venue getVenue() {
        return venue;
    }
}
