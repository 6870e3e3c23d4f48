/*
 * Jackson type token for reading JSON into a NotificationJDO.
 */
package app.chat2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.NotificationJDO;

final class NotificationTypeRef extends TypeReference<NotificationJDO> {
}
