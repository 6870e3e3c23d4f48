/*
 * Jackson type token for reading a JSON object as a HashMap of EntityJDO.
 */
package app.chat2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityMapTypeRef2 extends TypeReference<HashMap<String, EntityJDO>> {
}
