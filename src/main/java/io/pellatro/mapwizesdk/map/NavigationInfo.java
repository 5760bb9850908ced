/*
 * Holds one navigation status snapshot: package-private setters fill it inside this package, and
 * public getters expose it to OnNavigationUpdateListener.shouldRecomputeNavigation. No setter
 * validates its input.
 */
package io.pellatro.mapwizesdk.map;

import io.indoorlocation.core.IndoorLocation;

/**
 * holds information related to navigation.
 */
public class NavigationInfo {

    /**
     * Until a setter runs, the doubles read 0.0 and the locations read null, so a reader cannot
     * tell an unset value from a real zero.
     */
    private double duration;
    private double distance;
    private IndoorLocation reportedLocation;
    private IndoorLocation constrainedLocation;
    private double locationDelta;

    //package private setters
    void setDistance(double distance) {
        this.distance = distance;
    }

    void setDuration(double duration) {
        this.duration = duration;
    }

    void setLocationDelta(double locationDelta) {
        this.locationDelta = locationDelta;
    }

    void setReportedLocation(IndoorLocation reportedLocation) {
        this.reportedLocation = reportedLocation;
    }

    void setConstrainedLocation(IndoorLocation constrainedLocation) {
        this.constrainedLocation = constrainedLocation;
    }

    public IndoorLocation getConstrainedLocation() {
        return constrainedLocation;
    }

    public double getDistance() {
        return distance;
    }

    public double getDuration() {
        return duration;
    }

    public double getLocationDelta() {
        return locationDelta;
    }

    public IndoorLocation getReportedLocation() {
        return reportedLocation;
    }
}
