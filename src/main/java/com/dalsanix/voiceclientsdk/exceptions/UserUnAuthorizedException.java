/*
 * Checked exception with a fixed message for an unauthorized user or an invalid access token.
 */
package com.dalsanix.voiceclientsdk.exceptions;

public class UserUnAuthorizedException extends Exception {
    public UserUnAuthorizedException() {
        super("User not authorized to make call or Access token is invalid.");
    }
}
