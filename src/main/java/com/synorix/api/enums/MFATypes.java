package com.synorix.api.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Second factors an MFA session can offer (availableMFATypes).
 */
public enum MFATypes {
    EMAIL("email");

    private final String value;

    MFATypes(String value) {
        this.value = value;
    }

    /** The constant whose wire value (or name) matches, ignoring case; null when none does. */
    @JsonCreator
    public static MFATypes getType(String value) {
        if (value == null) {
            return null;
        }
        for (MFATypes type : values()) {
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
