/*
 * Carries the generic HashMap<String, String> type so Jackson can read JSON objects into string
 * maps.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;

final class JsonMapTypeReference extends TypeReference<HashMap<String, String>> {

}
