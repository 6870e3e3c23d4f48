/*
 * Jackson type token for reading JSON into a List of String.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

final class StringListTypeToken extends TypeReference<List<String>> {
}
