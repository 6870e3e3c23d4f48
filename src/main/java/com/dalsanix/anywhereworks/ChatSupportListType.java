/*
 * Jackson type token for reading a JSON array as a list of ChatSuppNotificationJDO.
 */
package com.dalsanix.anywhereworks;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.ChatSuppNotificationJDO;

import java.util.List;

final class ChatSupportListType extends TypeReference<List<ChatSuppNotificationJDO>> { }
