/*
 * Jackson type token for reading JSON into a HashMap from String keys to EntityJDO values.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

final class EntityJdoMapTypeToken extends TypeReference<HashMap<String, EntityJDO>> {
}
