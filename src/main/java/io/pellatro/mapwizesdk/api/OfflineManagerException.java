/*
 * Failure passed to DownloadTaskListener, with the venue and universe ids prefixed to the message.
 */
package io.pellatro.mapwizesdk.api;

public class OfflineManagerException extends Exception {
    public OfflineManagerException(String venueId, String universeId, String message, Throwable cause) {
        super("Failed to download venue " + venueId + " universe " + universeId + ": " + message, cause);
    }
}
