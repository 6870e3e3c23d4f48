package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

// Reference type for Jackson
final class EntityTypeReference extends TypeReference<EntityJDO> {
}
