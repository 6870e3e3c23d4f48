/*
 * Gives Jackson the generic type HashMap<String, EntityJDO> for reading JSON objects of entities.
 */
package com.dalsanix.anywhereworks.fragment

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.EntityJDO

import java.util.HashMap

internal class EntityMapTypeReferenceG : TypeReference<HashMap<String, EntityJDO>>() {
}
