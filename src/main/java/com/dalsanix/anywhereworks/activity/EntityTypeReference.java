/*
 * Declares a Jackson type token for a single EntityJDO, so a JSON string can be read back into
 * that class.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

final class EntityTypeReference extends TypeReference<EntityJDO> {
}
