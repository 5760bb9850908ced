package io.pellatro.mapwizesdk.map;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;

import io.indoorlocation.core.IndoorLocation;
import io.pellatro.mapwizesdk.api.Route;
import io.pellatro.mapwizesdk.utils.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the user on the navigation's routes.
 */
final class NavigationUtils {

    private NavigationUtils() {
    }

    /**
     * The nearest point of the routes on the location's floor, as a location with the same floor
     * and time, or the location itself when no route is on its floor. The navigation's remaining
     * paths follow: routes before the one snapped to are walked, that one is left from the snapped
     * point on, the later ones whole.
     */
    @NonNull
    static IndoorLocation snapToRoute(@NonNull NavigationState navigation, @NonNull IndoorLocation location) {
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        Route nearestRoute = null;
        LatLng nearest = null;
        int nextIndex = 0;
        double nearestDistance = Double.MAX_VALUE;
        for (Route route : navigation.direction.getRoutes()) {
            if (route.getFloor() == null ? location.getFloor() != null : !route.getFloor().equals(location.getFloor())) {
                continue;
            }
            List<LatLng> path = route.getPath();
            for (int i = 0; i < path.size(); i++) {
                LatLng candidate = i == 0 ? path.get(0) : closestOnSegment(path.get(i - 1), path.get(i), position);
                double distance = GeometryUtils.getDistance(position, candidate);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearestRoute = route;
                    nearest = candidate;
                    nextIndex = i == 0 ? 1 : i;
                }
            }
        }
        if (nearestRoute == null) {
            return location;
        }
        boolean walked = true;
        for (Route route : navigation.direction.getRoutes()) {
            List<LatLng> remaining = new ArrayList<>();
            if (route == nearestRoute) {
                remaining.add(nearest);
                remaining.addAll(route.getPath().subList(Math.min(nextIndex, route.getPath().size()), route.getPath().size()));
                walked = false;
            } else if (!walked) {
                remaining.addAll(route.getPath());
            }
            navigation.routeMarkers.put(route, remaining);
        }
        return new IndoorLocation(location.getProvider(), nearest.getLatitude(), nearest.getLongitude(), location.getFloor(), location.getTime());
    }

    /** The point of segment a-b nearest to p, on a plane with longitudes scaled to the latitude. */
    private static LatLng closestOnSegment(LatLng a, LatLng b, LatLng p) {
        double scale = Math.cos(Math.toRadians(a.getLatitude()));
        double dx = (b.getLongitude() - a.getLongitude()) * scale;
        double dy = b.getLatitude() - a.getLatitude();
        double length = dx * dx + dy * dy;
        double t = length == 0 ? 0 : ((p.getLongitude() - a.getLongitude()) * scale * dx + (p.getLatitude() - a.getLatitude()) * dy) / length;
        t = Math.max(0, Math.min(1, t));
        return new LatLng(a.getLatitude() + t * dy, a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
    }
}
