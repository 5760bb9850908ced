package io.pellatro.mapwizesdk.api;

/**
 * A place that links floors (an elevator, a staircase). The cache keeps connector places as the
 * server's JSON; nothing reads one as an object.
 */
public class ConnectorPlace {
}
