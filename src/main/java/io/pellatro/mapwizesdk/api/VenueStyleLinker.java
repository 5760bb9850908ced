/*
 * Indexes style sheets by id, then gives each "GeoJSON" layer the sheet matching its style sheet
 * id. If no sheet matches, the layer gets null.
 */
package io.pellatro.mapwizesdk.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("All")
class VenueStyleLinker {

    private Map<String, StyleSheet> styleSheetsById = new HashMap<>();

    VenueStyleLinker(Venue v,
                     Universe pu,
                     List<Place> pp,
                     List<Layer> lp,
                     List<ConnectorPlace> cp,
                     List<StyleSheet> ss) {

        for (StyleSheet s : ss) {
            // If two sheets share an id, the one later in the list wins.
            styleSheetsById.put(s.getId(), s);
        }

        for (Layer layer : lp) {
            if (layer.getType().equals("GeoJSON")) {
                layer.setStyleSheet(styleSheetsById.get(layer.getStyleSheetId()));
            }
        }
    }

}
