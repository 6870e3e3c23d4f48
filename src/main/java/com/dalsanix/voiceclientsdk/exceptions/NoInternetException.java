/*
 * Checked exception with a fixed message reporting no internet for a business call.
 */
package com.dalsanix.voiceclientsdk.exceptions;

public class NoInternetException extends Exception {
    public NoInternetException() {
        super("No Internet available to make a business call");
    }
}
