/*
 * Computes a route offline from the graph stored in VenueDao, returning null whenever some input
 * can't be resolved locally so the caller can fall back to the network. computeDirection turns
 * both points into coordinates with resolveWrapper, picks a venue id and loads that venue's graph.
 * It then runs ShortestPath either to one point or to the nearest place of a placelist, and passes
 * the vertex path to buildDirection. buildDirection cuts the path into one Route per floor,
 * measures each with the haversine distance and links neighbouring routes by floor.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class DirectionCalculator {

    /**
     * Null, not an exception, signals each local miss: an unresolvable endpoint, no venue id on
     * either end, no stored graph for the venue, or no path in it. A JSONException from building
     * the result propagates to the caller.
     */
    static Direction computeDirection(VenueDao cache, DirectionPoint from, DirectionPoint to, boolean isAccessible) throws JSONException {
        DirectionPointWrapper fromPointWrapper = resolveWrapper(cache, from);
        DirectionPointWrapper toPointWrapper = resolveWrapper(cache, to);
        if (fromPointWrapper == null || toPointWrapper == null) {
            return null;
        }

        // The origin's venue id wins and the destination's is used only when the origin has none,
        // e.g. bare coordinates routed to a stored place.
        String venueId = fromPointWrapper.getVenueId() == null ? toPointWrapper.getVenueId() : fromPointWrapper.getVenueId();
        if (venueId == null) {
            return null;
        }

        Graph graph = cache.getDirectionGraph(venueId);
        if (graph == null) {
            return null;
        }

        LatLngFloor fromLatLngFloor = new LatLngFloor(fromPointWrapper.getLatitude(), fromPointWrapper.getLongitude(), fromPointWrapper.getFloor());

        List<GraphVertex> path;

        // When the destination carries a placelist id, each place of the list becomes a target,
        // resolved by the same rules as the endpoints. The path leads to whichever target is
        // nearest by graph cost, and findPathToNearest needs that list to be non-empty.
        if (toPointWrapper.getPlaceListId() != null) {
            List<Place> places = cache.getPlacesOfPlacelist(toPointWrapper.getPlaceListId());
            List<LatLngFloor> destinations = new ArrayList<>();
            for (Place place : places) {
                DirectionPointWrapper placeWrapper = resolveWrapper(cache, place);
                destinations.add(new LatLngFloor(placeWrapper.getLatitude(), placeWrapper.getLongitude(), placeWrapper.getFloor()));
            }
            path = findPathToPlaceList(graph, fromLatLngFloor, destinations, isAccessible);
        } else {
            LatLngFloor toLatLngFloor = new LatLngFloor(toPointWrapper.getLatitude(), toPointWrapper.getLongitude(), toPointWrapper.getFloor());
            path = findPathBetween(graph, fromLatLngFloor, toLatLngFloor, isAccessible);
        }
        // no path found in the local graph
        if (path == null) {
            return null;
        }
        return buildDirection(fromPointWrapper, toPointWrapper, path);
    }

    /**
     * ShortestPath.buildPath has set each vertex's cost to the cost still left to the end, so the
     * first vertex's cost is the whole trip's. Example: floors 0, 0, 1, 1 give two routes. The
     * third vertex starts the floor 1 route with its own cost and coordinates, and its parent is
     * recorded as the end vertex of the floor 0 route and the start vertex of the new one.
     */
    private static Direction buildDirection(DirectionPointWrapper fromPointWrapper, DirectionPointWrapper toPointWrapper, List<GraphVertex> path) throws JSONException {
        Direction direction = new Direction();
        direction.from = fromPointWrapper;
        direction.to = toPointWrapper;
        direction.distance = 0;
        direction.cost = path.get(0).getCost();
        direction.routes = new ArrayList<>();
        Route route = new Route();
        route.floor = path.get(0).getFloor();
        route.cost = path.get(0).getCost();
        route.path = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            GraphVertex vertex = path.get(i);
            // check that the vertex is at the same floor as the previous one
            if (vertex.getFloor().equals(route.floor)) {
                // check if coordinates are NOT already in path to not have double coordinates
                if (route.path.size() == 0 || vertex.getLatitude() != route.path.get(route.path.size() - 1).getLatitude() || vertex.getLongitude() != route.path.get(route.path.size() - 1).getLongitude()) {
                    route.path.add(vertex.getLatLng());
                }
            } else {
                // You changed floor
                route.endVertex = vertex.getParent();
                // The vertex that changes floor becomes the first point of the new route, not the
                // last point of the old one.
                direction.routes.add(route);
                route = new Route();
                route.cost = vertex.getCost();
                route.floor = vertex.getFloor();
                route.path = new ArrayList<>();
                route.path.add(vertex.getLatLng());
                route.startVertex = vertex.getParent();
            }
        }
        // The route still open when the loop ends is never added inside it, so it is added here; a
        // non-empty path therefore gives at least one route.
        direction.routes.add(route);
        // direction.distance, zero until now, becomes the sum of the route lengths; walking the
        // routes backwards does not change the sum.
        for (int i = direction.routes.size() - 1; i >= 0; i--) {
            Route r = direction.routes.get(i);
            r.distance = computeRouteLength(r);
            direction.distance += r.distance;
        }

        // mark the first and last routes and link each route to the floors of its neighbours

        direction.routes.get(0).first = true;
        direction.routes.get(0).previousFloor = null;
        direction.routes.get(direction.routes.size() - 1).last = true;
        direction.routes.get(direction.routes.size() - 1).nextFloor = null;
        // Example with floors 0, 1, 2: route 0 gets nextFloor 1, route 1 gets previousFloor 0 and
        // nextFloor 2, and route 2 gets previousFloor 1. Only route 0 stays first and only route 2
        // stays last. A single route keeps first and last both true and both neighbouring floors
        // null.
        if (direction.routes.size() > 2) {
            direction.routes.get(0).last = false;
            direction.routes.get(direction.routes.size() - 1).first = false;
            for (int i = 1; i < direction.routes.size(); i++) {
                direction.routes.get(i - 1).nextFloor = direction.routes.get(i).floor;
                direction.routes.get(i).previousFloor = direction.routes.get(i - 1).floor;
                if (i != direction.routes.size() - 1) {
                    direction.routes.get(i).last = false;
                }
                direction.routes.get(i).first = false;
            }
        } else if (direction.routes.size() == 2) {
            direction.routes.get(0).last = false;
            direction.routes.get(0).nextFloor = direction.routes.get(direction.routes.size() - 1).floor;
            direction.routes.get(direction.routes.size() - 1).first = false;
            direction.routes.get(direction.routes.size() - 1).previousFloor = direction.routes.get(0).floor;
        }

        return direction;
    }


    /**
     * Sums the haversine distance between consecutive points; a route with fewer than two points
     * has length zero.
     */
    private static double computeRouteLength(Route route) {
        double length = 0;
        for (int i = 0; i < route.getPath().size() - 1; i++) {
            double lat1 = route.getPath().get(i).getLatitude();
            double lat2 = route.getPath().get(i + 1).getLatitude();

            double lon1 = route.getPath().get(i).getLongitude();
            double lon2 = route.getPath().get(i + 1).getLongitude();

            length += EdgeSnapper.haversineDistance(new LatLng(lat1, lon1), new LatLng(lat2, lon2));
        }
        return length;
    }

    /**
     * Explicit latitude and longitude are used as given. Otherwise a place id is looked up in the
     * DAO and replaced by the place's entrance coordinate, or by its marker coordinate when there
     * is no entrance. Otherwise a placelist id passes through without coordinates. Anything else,
     * or a place missing from the DAO, gives null.
     */
    private static DirectionPointWrapper resolveWrapper(VenueDao cache, DirectionPoint directionPoint) {
        DirectionPointWrapper wrapper = directionPoint.toDirectionWrapper();
        if (wrapper.getLatitude() != null && wrapper.getLongitude() != null) {
            return wrapper;
        } else if (wrapper.getPlaceId() != null) {
            Place place = cache.getPlace(wrapper.getPlaceId());
            if (place == null) {
                return null;
            }
            if (place.getEntranceCoordinate() != null) {
                return new DirectionPointWrapper.Builder()
                        .latitude(place.getEntranceCoordinate().getLatitude())
                        .longitude(place.getEntranceCoordinate().getLongitude())
                        .floor(place.getFloor())
                        .placeId(place.getId())
                        .venueId(place.getVenueId())
                        .build();
            }
            return new DirectionPointWrapper.Builder()
                    .latitude(place.getMarkerCoordinate().getLatitude())
                    .longitude(place.getMarkerCoordinate().getLongitude())
                    .floor(place.getFloor())
                    .placeId(place.getId())
                    .venueId(place.getVenueId())
                    .build();
        } else if (wrapper.getPlaceListId() != null) {
            return wrapper;
        }
        return null;
    }

    private static List<GraphVertex> findPathToPlaceList(Graph graph, LatLngFloor from, List<LatLngFloor> destinations, boolean mustBeAccessible) {
        GraphVertex start = new GraphVertex("from", null, from, from.getFloor(), true);
        EdgeSnapper.insertVertexOnEdge(graph, start);

        List<GraphVertex> destinationVertices = new ArrayList<>();
        for (LatLngFloor destination: destinations) {
            GraphVertex destinationVertex = new GraphVertex("to", null, destination, destination.getFloor(), true);
            EdgeSnapper.insertVertexOnEdge(graph, destinationVertex);
            destinationVertices.add(destinationVertex);
        }

        ShortestPath shortestPath = new ShortestPath(graph);
        shortestPath.findShortestPaths(start, mustBeAccessible);
        return shortestPath.findPathToNearest(destinationVertices);
    }

    private static List<GraphVertex> findPathBetween(Graph graph, LatLngFloor from, LatLngFloor to, boolean mustBeAccessible) {
        GraphVertex start = new GraphVertex("from", null, from, from.getFloor(), true);
        GraphVertex end = new GraphVertex("to", null, to, to.getFloor(), true);

        EdgeSnapper.insertVertexOnEdge(graph, start);
        EdgeSnapper.insertVertexOnEdge(graph, end);
        // ShortestPath copies the edge list when it is built, so the EdgeSnapper calls above must
        // come first for anything they add to the graph to be seen.
        ShortestPath shortestPath = new ShortestPath(graph);
        shortestPath.findShortestPaths(start, mustBeAccessible);
        return shortestPath.buildPath(end);
    }
}
