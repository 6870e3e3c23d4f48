package com.synorix.api.utils;

/**
 * Argument checks phrased as the failing condition: check(x == null, "invalid x") throws when x is
 * null.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void check(boolean failCondition, String message) {
        if (failCondition) {
            throw new IllegalArgumentException(message);
        }
    }
}
