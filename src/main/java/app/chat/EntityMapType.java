/*
 * Jackson type reference that carries the full HashMap<String, EntityJDO> type past erasure.
 */
package app.chat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityMapType extends TypeReference<HashMap<String, EntityJDO>> {

}
