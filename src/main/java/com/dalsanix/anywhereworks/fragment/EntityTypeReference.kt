/*
 * Gives Jackson the EntityJDO type for reading one JSON object.
 */
package com.dalsanix.anywhereworks.fragment

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.EntityJDO

internal class EntityTypeReference : TypeReference<EntityJDO>() {
}
