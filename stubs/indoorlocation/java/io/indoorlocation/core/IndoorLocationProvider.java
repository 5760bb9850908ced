/*
 * Stand-in for io.indoorlocation:core (not served): the members the map SDK calls. A source of
 * indoor locations: a subclass hands each new location to dispatchIndoorLocationChange, which
 * keeps it as the last one and tells the listeners.
 */
package io.indoorlocation.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class IndoorLocationProvider {

    private final List<IndoorLocationProviderListener> listeners = new CopyOnWriteArrayList<>();
    private IndoorLocation lastLocation;

    public void addListener(IndoorLocationProviderListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IndoorLocationProviderListener listener) {
        listeners.remove(listener);
    }

    public IndoorLocation getLastLocation() {
        return lastLocation;
    }

    protected void dispatchIndoorLocationChange(IndoorLocation location) {
        lastLocation = location;
        for (IndoorLocationProviderListener listener : listeners) {
            listener.onIndoorLocationChange(location);
        }
    }
}
