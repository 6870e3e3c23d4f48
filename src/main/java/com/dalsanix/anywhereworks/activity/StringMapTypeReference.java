/*
 * Jackson type token that keeps Map<String, String> through erasure for deserialization.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

final class StringMapTypeReference extends TypeReference<Map<String, String>> {

    StringMapTypeReference() {
    }
}
