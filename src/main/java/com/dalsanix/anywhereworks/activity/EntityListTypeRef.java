/*
 * Jackson type token that lets JSON be read as ArrayList<EntityJDO>.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

final class EntityListTypeRef extends TypeReference<ArrayList<EntityJDO>> {
}
