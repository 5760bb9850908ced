/*
 * A Throwable with no message or cause whose toString gives fixed text. GeoJsonCallbackHelper
 * reports it when a body fails to parse.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

public class PellatroParseError extends Throwable {

    public PellatroParseError() { }

    @NonNull
    @Override
    public String toString() {
        return "Error while parsing, please contact Pellatro";
    }
}
