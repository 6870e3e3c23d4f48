/*
 * Jackson type token for reading a JSON array as an ArrayList of strings.
 */
package app.chat2;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

final class StringListTypeRef extends TypeReference<ArrayList<String>> {
}
