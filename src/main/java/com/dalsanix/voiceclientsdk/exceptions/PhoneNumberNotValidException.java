/*
 * Checked exception with a fixed message rejecting an invalid phone number.
 */
package com.dalsanix.voiceclientsdk.exceptions;

public class PhoneNumberNotValidException extends Exception {
    public PhoneNumberNotValidException() {
        super("Phone number not valid.");
    }
}
