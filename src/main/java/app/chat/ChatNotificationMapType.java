package app.chat;

import com.dalsanix.anywhereworks.object.ChatNotificationJDO;

import java.util.ArrayList;
import java.util.HashMap;

import typeref.TypeHolder;

/**
 * Spells out the full generic map type in a subclass so the type arguments are kept at runtime.
 */
final class ChatNotificationMapType extends TypeHolder<HashMap<String,ArrayList<ChatNotificationJDO>>> {

}
