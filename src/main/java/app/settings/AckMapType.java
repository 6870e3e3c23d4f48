/*
 * Jackson type token for reading the pending-message buffer as a string-to-string HashMap.
 */
package app.settings;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;

final class AckMapType extends TypeReference<HashMap<String, String>> {
}
