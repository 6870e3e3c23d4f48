/*
 * Jackson type token that lets readValue produce a Map<String, Long>.
 */
package app.chat;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

final class SyncPointLoadType extends TypeReference<Map<String, Long>> {
}
