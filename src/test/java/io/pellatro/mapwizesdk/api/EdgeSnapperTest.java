/*
 * Checks EdgeSnapper on a two-floor graph. insertVertexOnEdge joins a point to the nearest edge on
 * its own floor through a new vertex. That vertex splits the edge in both directions, with weights
 * in proportion to where it falls. snapToEdge clamps a point beyond an edge's end to ratio 1.
 */
package io.pellatro.mapwizesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EdgeSnapperTest {

    private static GraphVertex vertex(String id, double latitude, double longitude, double floor) {
        return new GraphVertex(id, null, new LatLng(latitude, longitude), floor, false);
    }

    /**
     * Returns the weight of the first edge with exactly this source and destination, compared by
     * identity, or null when there is none; the null lets the test show that an edge was removed.
     */
    private static Double weight(Graph graph, GraphVertex source, GraphVertex destination) {
        for (GraphEdge edge : graph.getEdges()) {
            if (edge.getSource() == source && edge.getDestination() == destination) {
                return edge.getWeight();
            }
        }
        return null;
    }

    @Test
    public void joinsAPointToTheNearestEdgeOnItsFloorSplittingBothDirections() {
        GraphVertex a = vertex("a", 0, 0, 0), b = vertex("b", 0, 0.001, 0);
        // on another floor, right above the point: never chosen
        GraphVertex c = vertex("c", 0.0002, 0, 1), d = vertex("d", 0.0002, 0.001, 1);
        Graph graph = new Graph(new ArrayList<>(Arrays.asList(a, b, c, d)), new ArrayList<>(Arrays.asList(
                new GraphEdge(a, b, 10, true), new GraphEdge(b, a, 10, true), new GraphEdge(c, d, 10, true))));
        GraphVertex point = vertex("point", 0.0002, 0.0003, 0);

        EdgeSnapper.insertVertexOnEdge(graph, point);

        // Index 4 is the first node after a, b, c and d, which is the vertex placed on the edge.
        GraphVertex onEdge = graph.getNodes().get(4);
        assertEquals(0.0003, onEdge.getLongitude(), 1e-12);
        // Longitude 0.0003 lies 0.3 of the way along a-b, which runs from 0 to 0.001, so weight 10
        // splits into 3 and 7 in each direction.
        assertEquals(3, weight(graph, a, onEdge), 1e-9);
        assertEquals(7, weight(graph, onEdge, b), 1e-9);
        assertEquals(7, weight(graph, b, onEdge), 1e-9);
        assertEquals(3, weight(graph, onEdge, a), 1e-9);
        // The direct a-b edge no longer exists once it has been split into two halves.
        assertNull(weight(graph, a, b));
        // 0.0002 degrees of latitude, about 22 m, walked at 1.3 m/s
        assertEquals(22.24 / 1.3, weight(graph, point, onEdge), 0.01);
        // The floor 1 edge keeps its weight even though it lies straight above the point.
        assertEquals(10, weight(graph, c, d), 0);
        // beyond the end of an edge, the end itself
        assertEquals(1, EdgeSnapper.snapToEdge(vertex("far", 0, 0.002, 0), new GraphEdge(a, b, 10, true)).getRatio(), 0);
    }
}
