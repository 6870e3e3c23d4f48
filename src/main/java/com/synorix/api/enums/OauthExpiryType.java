package com.synorix.api.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Lifetime class asked for on a refresh or JWT grant (expiry_type).
 */
public enum OauthExpiryType {
    SHORT("short"),
    LONG("long");

    private final String value;

    OauthExpiryType(String value) {
        this.value = value;
    }

    /** The constant whose wire value (or name) matches, ignoring case; null when none does. */
    @JsonCreator
    public static OauthExpiryType getExpiryType(String value) {
        if (value == null) {
            return null;
        }
        for (OauthExpiryType type : values()) {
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
