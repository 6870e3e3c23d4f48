/*
 * Checked exception whose fixed message says the user may not make calls.
 */
package com.dalsanix.voiceclientsdk.exceptions;

public class NotAValidUserException extends Exception {
    public NotAValidUserException() {
        super("Not a valid user to make call");
    }
}
