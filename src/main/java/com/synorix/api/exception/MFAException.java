/*
 * Checked exception signalling that multi-factor authentication is required; it carries an
 * MFASession, which stays null when built from a message.
 */
package com.synorix.api.exception;

import com.synorix.api.model.mfa.MFASession;

import lombok.Getter;

public class MFAException extends Exception {

    @Getter private MFASession mfaSession;

    public MFAException(MFASession mfaSession) {
        super("MFA Required!");
        this.mfaSession = mfaSession;
    }

    public MFAException(String message) {
        super(message);
    }
}
