// Stand-in for Facebook's FacebookException (com.facebook): a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
