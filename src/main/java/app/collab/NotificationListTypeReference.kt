/*
 * Captures the generic type ArrayList<NotificationJDO> so Jackson can deserialize a JSON array
 * into that list.
 */
package app.collab

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.NotificationJDO
import java.util.ArrayList

class NotificationListTypeReference : TypeReference<ArrayList<NotificationJDO>>() {

}
