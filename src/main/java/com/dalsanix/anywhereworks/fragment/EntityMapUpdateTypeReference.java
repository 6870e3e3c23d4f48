package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

// Reference type for Jackson
final class EntityMapUpdateTypeReference extends TypeReference<HashMap<String, EntityJDO>> {
}
