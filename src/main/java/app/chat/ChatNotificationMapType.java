/*
 * Gson type token that keeps the generic HashMap of notification lists past type erasure.
 */
package app.chat;

import com.dalsanix.anywhereworks.object.ChatNotificationJDO;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

final class ChatNotificationMapType extends TypeToken<HashMap<String,ArrayList<ChatNotificationJDO>>> {

}
