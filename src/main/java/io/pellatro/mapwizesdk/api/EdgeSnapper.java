/*
 * Projects a graph vertex onto the nearest edge on its floor and splices it into the graph at that
 * spot. snapToEdge works on a flat local approximation, with longitudes scaled by the cosine of
 * the edge source's latitude, and measures the snap distance with haversineDistance in meters.
 * insertVertexOnEdge adds a temporary vertex at the snapped point and links the given vertex to it
 * in both directions. It then replaces the chosen edge, and its reverse edge if one exists, with
 * two pieces that meet at the new vertex. The graph's node and edge lists are changed in place.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.geometry.LatLng;

@SuppressWarnings({"CheckStyle", "Javadoc"})
class EdgeSnapper {

    // Finds t, the projection of p onto segment a→b as a fraction of the segment, and clamps it to
    // [0,1] so the result never leaves the segment. Example: a=(0,0), b=(0,1) as (lat,lon),
    // p=(1,0.5). Here cos=1, dx=1, dy=0, dot=0.5, lengthSquared=1 and t=0.5, so p snaps to
    // (0,0.5). A p lying beyond b clamps to b.
    static SnappedPoint snapToEdge(GraphVertex p, GraphEdge edge) {
        LatLng px = p.getLatLng();
        LatLng a = edge.getSource().getLatLng();
        LatLng b = edge.getDestination().getLatLng();
        // Scaling longitude by cos(latitude) makes one degree east roughly as long as one degree
        // north near a, so the dot product behaves like a planar one.
        double cos = Math.cos(a.getLatitude() * Math.PI / 180d);

        double dx = (b.getLongitude() - a.getLongitude()) * cos;
        double dy = b.getLatitude() - a.getLatitude();

        double dot = (px.getLongitude() - a.getLongitude()) * cos * dx +
                (px.getLatitude() - a.getLatitude()) * dy;
        double lengthSquared = dx * dx + dy * dy;
        double t;
        // A zero-length edge snaps to its source
        if (lengthSquared == 0) {
            t = -1;
        } else {
            t = dot / lengthSquared;
        }
        if (t < 0) {
            t = 0;
        }
        if (t > 1) {
            t = 1;
        }
        // The offset is in scaled units. Dividing the longitude part by cos turns it back into
        // degrees before it is added to a.
        double offsetLon = dx * t;
        double offsetLat = dy * t;
        double lonDelta = offsetLon / cos;
        LatLng sLatLng = new LatLng(a.getLatitude() + offsetLat, a.getLongitude() + lonDelta);
        return new SnappedPoint(a.getLatitude() + offsetLat, a.getLongitude() + lonDelta, haversineDistance(p.getLatLng(), sLatLng), t, edge);
    }

    // Returns the great-circle distance in meters on a sphere with a radius of 6,371 km.
    static double haversineDistance(LatLng point1, LatLng point2) {
        double deltaLat = toRadians(point2.getLatitude() - point1.getLatitude());
        double deltaLon = toRadians(point2.getLongitude() - point1.getLongitude());
        double radiusOfEarth = 6371 * 1000;
        double lat1= toRadians(point1.getLatitude());
        double lat2 = toRadians(point2.getLatitude());
        double a = Math.sin(deltaLat / 2) * Math.sin(deltaLat / 2) +
                   Math.sin(deltaLon / 2) * Math.sin(deltaLon / 2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return radiusOfEarth * c;
    }

    // Searches only edges on the vertex's floor. If there are none, the graph is left untouched.
    static void insertVertexOnEdge(Graph graph, GraphVertex vertex) {
        double min = 100000000;
        SnappedPoint closer = null;
        for (int i = 0; i < graph.getEdges().size(); i++) {
            if (!graph.getEdges().get(i).isOnFloor(vertex.getFloor())) continue;
            SnappedPoint snappedPoint = snapToEdge(vertex, graph.getEdges().get(i));
            if (snappedPoint.getDistance() < min) {
                min = snappedPoint.getDistance();
            }
            // The first edge seen always sets closer, and on a tie the earlier edge is kept.
            if (closer == null || closer.getDistance() > snappedPoint.getDistance()) {
                closer = snappedPoint;
            }
        }
        if (closer == null) return;

        // SnappedPoint extends LatLng, so the snapped result serves directly as the new vertex's
        // position.
        GraphVertex newVertex = new GraphVertex("tmpOnEdge", null, closer, vertex.getFloor(), true);
        graph.getNodes().add(newVertex);
        graph.getNodes().add(vertex);

        // The two links between the vertex and its snap point share one weight: the snap distance
        // divided by 1.3. They copy the accessibility of the edge they attach to.
        GraphEdge newA = new GraphEdge(vertex, newVertex, adjustForWalking(closer.getDistance()), closer.getEdge().isAccessible());
        GraphEdge newB = new GraphEdge(newVertex, vertex, adjustForWalking(closer.getDistance()), closer.getEdge().isAccessible());

        graph.getEdges().add(newA);
        graph.getEdges().add(newB);

        GraphVertex splitSource = closer.getEdge().getSource();
        GraphVertex splitDestination = closer.getEdge().getDestination();

        // The piece from the source gets weight×ratio and the rest goes to the second piece, so
        // the two pieces add up to the original weight. Example: weight 10 and ratio 0.3 give 3
        // and 7.
        GraphEdge splitOne = new GraphEdge(splitSource, newVertex, closer.getEdge().getWeight()*closer.getRatio(), closer.getEdge().isAccessible());
        GraphEdge splitTwo = new GraphEdge(newVertex, splitDestination, closer.getEdge().getWeight() - closer.getEdge().getWeight()*closer.getRatio(), closer.getEdge().isAccessible());

        graph.getEdges().add(splitOne);
        graph.getEdges().add(splitTwo);

        graph.getEdges().remove(closer.getEdge());

        // The reverse edge runs destination→source, so its first piece covers the (1−ratio) share.
        // With weight 10 and ratio 0.3 it splits into 7 then 3, mirroring the forward split.
        GraphEdge reverse = findReverseEdge(graph, closer.getEdge());
        if (reverse != null) {
            GraphVertex splitSourceR = reverse.getSource();
            GraphVertex splitDestinationR = reverse.getDestination();

            GraphEdge splitOneR = new GraphEdge(splitSourceR, newVertex, reverse.getWeight() - reverse.getWeight()*closer.getRatio(), reverse.isAccessible());
            GraphEdge splitTwoR = new GraphEdge(newVertex, splitDestinationR, reverse.getWeight() * closer.getRatio(), reverse.isAccessible());

            graph.getEdges().add(splitOneR);
            graph.getEdges().add(splitTwoR);

            graph.getEdges().remove(reverse);
        }
    }

    // Compares vertices by reference, so a reverse edge built on separate but equal vertex objects
    // is not found.
    static GraphEdge findReverseEdge(Graph graph, GraphEdge closer) {
        for (int i = 0; i < graph.getEdges().size(); i++) {
            GraphEdge edge = graph.getEdges().get(i);
            if (edge.getSource() == closer.getDestination() && edge.getDestination() == closer.getSource()) {
                return edge;
            }
        }
        return null;
    }

    private static double toRadians(double val) {
        return val * Math.PI/180;
    }

    // Divides a distance by 1.3, so 13 m becomes a weight of 10.
    static double adjustForWalking(double weight) {
        return weight/1.3;
    }
}
