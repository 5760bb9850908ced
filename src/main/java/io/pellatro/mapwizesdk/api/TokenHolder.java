/*
 * Holds one token string, fixed by the constructor and read through getToken.
 */
package io.pellatro.mapwizesdk.api;

class TokenHolder {
    private String token;

    TokenHolder(boolean accessibilityFunctionality, String token, String tokenValue) {
        this.token = token;
    }

    String getToken() {
        return token;
    }
}
