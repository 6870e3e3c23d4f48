package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

/**
 * Keeps the full HashMap<String, EntityJDO> type for Jackson, which erasure would otherwise lose.
 */
final class EntityMapTypeReference extends TypeReference<HashMap<String, EntityJDO>> { }
