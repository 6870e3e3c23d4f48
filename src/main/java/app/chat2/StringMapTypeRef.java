/*
 * Jackson type token for reading a JSON object as a HashMap of string pairs.
 */
package app.chat2;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;

final class StringMapTypeRef extends TypeReference<HashMap<String, String>> {
}
