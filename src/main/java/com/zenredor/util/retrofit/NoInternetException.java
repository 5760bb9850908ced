package com.zenredor.util.retrofit;

import java.io.IOException;

/**
 * Thrown by ConnectivityCheckInterceptor when the device is offline; calls then fail with it.
 */
public class NoInternetException extends IOException {
}
