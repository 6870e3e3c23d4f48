/*
 * Three fixed constants, ONLAND, ONSWIPE and ONSCROLL, for choosing a fetch type.
 */
package com.dalsanix.voiceclientsdk.enums;

public enum CallLogFetchType {
    ONLAND, ONSWIPE, ONSCROLL
}
