/*
 * Gives Jackson the full generic type, a map from conversation id to a list of
 * ChatNotificationJDO, when reading the stored notification JSON.
 */
package com.dalsanix.anywhereworks.receiver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.ChatNotificationJDO;

import java.util.ArrayList;
import java.util.HashMap;

final class ChatNotificationsTypeToken extends TypeReference<HashMap<String, ArrayList<ChatNotificationJDO>>> {
    ChatNotificationsTypeToken() {
    }
}
