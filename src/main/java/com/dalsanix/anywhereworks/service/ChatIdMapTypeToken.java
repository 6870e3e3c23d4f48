/*
 * Gson type token that carries the generic LinkedHashMap<Integer, Map<String, Long>> type.
 */
package com.dalsanix.anywhereworks.service;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

final class ChatIdMapTypeToken extends TypeToken<LinkedHashMap<Integer, Map<String, Long>>> {
}
