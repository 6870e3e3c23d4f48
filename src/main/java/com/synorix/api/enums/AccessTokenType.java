package com.synorix.api.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The "type" of an issued token: a user's token or a service account's.
 */
public enum AccessTokenType {
    USER("user"),
    SERVICE_ACCOUNT("service_account");

    private final String value;

    AccessTokenType(String value) {
        this.value = value;
    }

    /** The constant whose wire value (or name) matches, ignoring case; null when none does. */
    @JsonCreator
    public static AccessTokenType fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (AccessTokenType type : values()) {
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
