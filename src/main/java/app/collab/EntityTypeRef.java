/*
 * Jackson type token for reading one EntityJDO from JSON.
 */
package app.collab;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

final class EntityTypeRef extends TypeReference<EntityJDO> { }
