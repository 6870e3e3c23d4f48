/*
 * Jackson type token for deserializing a single NotificationJDO.
 */
package app.collab;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.NotificationJDO;

final class NotificationTypeRef extends TypeReference<NotificationJDO> {
}
