package com.synorix.api.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * approval_prompt / social_prompt of an authorization URL.
 */
public enum OauthApprovalPrompt {
    AUTO("auto"),
    FORCE("force");

    private final String value;

    OauthApprovalPrompt(String value) {
        this.value = value;
    }

    /** The constant whose wire value (or name) matches, ignoring case; null when none does. */
    @JsonCreator
    public static OauthApprovalPrompt getType(String value) {
        if (value == null) {
            return null;
        }
        for (OauthApprovalPrompt type : values()) {
            if (type.value.equalsIgnoreCase(value.trim()) || type.name().equalsIgnoreCase(value.trim())) {
                return type;
            }
        }
        return null;
    }

    /** The wire value, which is also what Jackson writes. */
    @JsonValue
    @Override
    public String toString() {
        return value;
    }
}
