/*
 * Checked exception with a fixed message saying voice client setup was not done.
 */
package com.dalsanix.voiceclientsdk.exceptions;

public class SetupNotDoneException extends Exception {
    public SetupNotDoneException() {
        super("Voice Client Setup Not done.");
    }
}
