/*
 * Checks GeoJSONBuilder output by parsing it back with the Mapbox GeoJSON classes. The server's
 * direction from the cafe to the meeting room must become two features, the first a LineString
 * whose first coordinate is the cafe in longitude-latitude order. The hall must become a Point
 * marker with its titles, followed by a Polygon outline.
 */
package io.pellatro.mapwizesdk.api;

import static io.pellatro.mapwizesdk.api.SdkCalls.KEY;
import static io.pellatro.mapwizesdk.api.SdkCalls.await;
import static io.pellatro.mapwizesdk.api.SdkCalls.configuration;
import static org.junit.Assert.assertEquals;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GeoJSONBuilderTest {

    @Test
    public void writesARouteAsOneLinePerFloorAndAVenueAsItsMarkerAndOutline() throws Exception {
        PellatroApiImpl api = new PellatroApiImpl(configuration(KEY));
        Place cafe = await(callback -> api.getPlace("p-cafe", callback));
        Place meetingRoom = await(callback -> api.getPlace("p-room", callback));
        Direction direction = await(callback -> api.getDirection(cafe, meetingRoom, false, callback));

        // Parsing the builder's string with FeatureCollection.fromJson checks that it is valid
        // GeoJSON, not just that it has the right contents.
        FeatureCollection route = FeatureCollection.fromJson(GeoJSONBuilder.getRoute(direction.getRoutes()).toString());
        assertEquals(2, route.features().size());
        Point start = ((LineString) route.features().get(0).geometry()).coordinates().get(0);
        // longitude first: the cafe is at 55.6761 N, 12.5689 E
        assertEquals(12.5689, start.longitude(), 1e-9);
        assertEquals(55.6761, start.latitude(), 1e-9);

        Venue hall = await(callback -> api.getVenue("v-hall", callback));
        FeatureCollection venue = FeatureCollection.fromJson(GeoJSONBuilder.venuesToGeoJson(Collections.singletonList(hall)));
        Feature marker = venue.features().get(0);
        assertEquals("Point", marker.geometry().type());
        assertEquals("Polygon", venue.features().get(1).geometry().type());
        // The Danish title sits in a title_da property beside the plain title.
        assertEquals("Messehal", marker.getStringProperty("title_da"));
        assertEquals("Expo Hall", marker.getStringProperty("title"));
    }
}
