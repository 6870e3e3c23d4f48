package com.synorix.api.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * response_type of an authorization URL.
 */
public enum OauthResponseType {
    CODE("code"),
    TOKEN("token");

    private final String value;

    OauthResponseType(String value) {
        this.value = value;
    }

    /** The constant whose wire value (or name) matches, ignoring case; null when none does. */
    @JsonCreator
    public static OauthResponseType getType(String value) {
        if (value == null) {
            return null;
        }
        for (OauthResponseType type : values()) {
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
