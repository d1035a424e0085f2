// Stand-in for Facebook Login (cannot reach Facebook's servers here): the SDK's error type.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
