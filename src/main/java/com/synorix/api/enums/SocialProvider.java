package com.synorix.api.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Provider of a social access token lookup.
 */
public enum SocialProvider {
    GOOGLE("google"),
    FACEBOOK("facebook"),
    MICROSOFT("microsoft"),
    APPLE("apple"),
    CLIO("clio");

    private final String value;

    SocialProvider(String value) {
        this.value = value;
    }

    /** The constant whose wire value (or name) matches, ignoring case; null when none does. */
    @JsonCreator
    public static SocialProvider getProvider(String value) {
        if (value == null) {
            return null;
        }
        for (SocialProvider type : values()) {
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
