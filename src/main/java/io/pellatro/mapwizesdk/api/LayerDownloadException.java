/*
 * A checked exception whose message names the layer that failed to download and which chains the
 * underlying cause.
 */
package io.pellatro.mapwizesdk.api;

public class LayerDownloadException extends Exception {

    LayerDownloadException(String layerName, Throwable cause) {
        super("Failed to download layer: " + layerName, cause);
    }

}
