/*
 * Jackson type token describing an ArrayList of NotificationJDO for deserialization.
 */
package app.collab;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.NotificationJDO;

import java.util.ArrayList;

final class NotificationListTypeRef extends TypeReference<ArrayList<NotificationJDO>> {
}
