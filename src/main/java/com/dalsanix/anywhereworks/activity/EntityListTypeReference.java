/*
 * Carries the full generic type ArrayList<EntityJDO> so Jackson can read a JSON array into that
 * list type.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

final class EntityListTypeReference extends TypeReference<ArrayList<EntityJDO>> { }
