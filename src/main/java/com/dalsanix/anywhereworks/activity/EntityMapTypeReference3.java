/*
 * Third Jackson type token for HashMap<String, EntityJDO>, keeping generic types through
 * deserialization.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityMapTypeReference3 extends TypeReference<HashMap<String, EntityJDO>> {
}
