package io.pellatro.mapwizesdk.map;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;

import io.pellatro.mapwizesdk.api.Direction;
import io.pellatro.mapwizesdk.api.DirectionPoint;
import io.pellatro.mapwizesdk.api.Route;
import io.pellatro.mapwizesdk.utils.GeometryUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A navigation under way: the direction followed, where it leads and how it is drawn, and, per
 * route in the direction's order, the part of its path still to walk.
 */
class NavigationState {

    final Direction direction;
    final DirectionPoint point;
    final DirectionOptions options;
    /** The whole path of each route until the user's position is snapped to the routes. */
    final Map<Route, List<LatLng>> routeMarkers = new LinkedHashMap<>();

    NavigationState(@NonNull Direction direction, @NonNull DirectionPoint point, @NonNull DirectionOptions options) {
        this.direction = direction;
        this.point = point;
        this.options = options;
        for (Route route : direction.getRoutes()) {
            routeMarkers.put(route, new ArrayList<>(route.getPath()));
        }
    }

    /** The length, in metres, of what is left to walk. */
    double getRemainingDistance() {
        double distance = 0;
        for (List<LatLng> path : routeMarkers.values()) {
            for (int i = 1; i < path.size(); i++) {
                distance += GeometryUtils.getDistance(path.get(i - 1), path.get(i));
            }
        }
        return distance;
    }
}
