/*
 * A Throwable carrying the HTTP status code and body text of a failed API response, as
 * GeoJsonCallbackHelper builds it. getMessage returns the body text; the code appears only in
 * toString.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

public class PellatroApiError extends Throwable {

    private final Integer errorCode;
    private final String errorMessage;

    PellatroApiError(@NonNull Integer code, @NonNull String message) {
        errorCode = code;
        errorMessage = message;
    }

    @NonNull
    @Override
    public String getMessage() {
        return errorMessage;
    }

    @NonNull
    @Override
    public String toString() {
        return "PellatroApiError{" +
                "ErrorCode=" + errorCode +
                ", ErrorMessage='" + errorMessage + '\'' +
                '}';
    }

}
