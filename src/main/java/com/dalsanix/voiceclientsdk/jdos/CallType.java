/*
 * Two-value enum that tells incoming calls from outgoing ones.
 */
package com.dalsanix.voiceclientsdk.jdos;

public enum CallType {
    INCOMING,
    OUTGOING
}
