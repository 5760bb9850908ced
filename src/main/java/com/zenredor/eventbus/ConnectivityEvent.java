/*
 * Event whose public final enum field says whether the connection was lost or restored.
 */
package com.zenredor.eventbus;

public class ConnectivityEvent {

    public enum ConnectivityEventType {
        CONNECTION_LOST,
        CONNECTION_RESTORED
    }

    public final ConnectivityEventType type;

    public ConnectivityEvent(ConnectivityEventType type) {
        this.type = type;
    }
}
