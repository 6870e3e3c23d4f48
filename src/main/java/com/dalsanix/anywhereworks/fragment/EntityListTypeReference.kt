/*
 * Gives Jackson the full generic type ArrayList<EntityJDO> for reading JSON arrays of entities.
 */
package com.dalsanix.anywhereworks.fragment

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.EntityJDO

import java.util.ArrayList

internal class EntityListTypeReference : TypeReference<ArrayList<EntityJDO>>() {
}
