/*
 * Stand-in for io.indoorlocation:core (not served): the members the map SDK calls. What a provider
 * tells its listeners.
 */
package io.indoorlocation.core;

public interface IndoorLocationProviderListener {

    void onProviderStarted();

    void onProviderStopped();

    void onProviderError(Error error);

    void onIndoorLocationChange(IndoorLocation indoorLocation);
}
