/*
 * Exercises ShortestPath on hand-built graphs whose vertices all share one spot on floor 0. From
 * a, the route through b and c costing 8 beats the direct edge of 10. Each vertex on the route
 * records the cost left to d, and a vertex that no edge leads to gives a null path.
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
import java.util.List;

/** The rule the SDK's directions rest on: the cheapest directed path through a venue's graph. */
@RunWith(RobolectricTestRunner.class)
public class ShortestPathTest {

    /**
     * Every vertex sits at the same coordinates and floor, so only edge weights decide the route.
     */
    private static GraphVertex vertex(String id) {
        return new GraphVertex(id, null, new LatLng(0, 0), 0.0, false);
    }

    @Test
    public void takesTheCheapestRouteAndReportsTheCostLeftAtEachStep() {
        GraphVertex a = vertex("a"), b = vertex("b"), c = vertex("c"), d = vertex("d");
        List<GraphEdge> edges = new ArrayList<>(Arrays.asList(
                new GraphEdge(a, d, 10, true),
                new GraphEdge(a, b, 3, true),
                new GraphEdge(b, c, 4, true),
                new GraphEdge(c, d, 1, true)));
        ShortestPath path = new ShortestPath(new Graph(Arrays.asList(a, b, c, d), edges));

        // findShortestPaths runs from the source before buildPath traces back to the destination.
        path.findShortestPaths(a, false);
        List<GraphVertex> route = path.buildPath(d);

        assertEquals(Arrays.asList(a, b, c, d), route);
        // 3 + 4 + 1 = 8 beats the direct 10 from a; c has only the last edge of 1 left, and d has
        // 0.
        assertEquals(8.0, a.getCost(), 0);
        assertEquals(1.0, c.getCost(), 0);
        assertEquals(0.0, d.getCost(), 0);
    }

    @Test
    public void noPathWhenTheDestinationCannotBeReached() {
        GraphVertex a = vertex("a"), b = vertex("b"), c = vertex("c");
        // edges are directed: c leads to b, nothing leads to c
        List<GraphEdge> edges = new ArrayList<>(Arrays.asList(
                new GraphEdge(a, b, 2, true),
                new GraphEdge(c, b, 1, true)));
        ShortestPath path = new ShortestPath(new Graph(Arrays.asList(a, b, c), edges));

        path.findShortestPaths(a, false);

        // The only edge touching c leaves it, so from a there is no way to reach c.
        assertNull(path.buildPath(c));
    }
}
