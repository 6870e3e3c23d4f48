/*
 * Jackson type token for reading a JSON array into an ArrayList of EntityJDO.
 */
package app.collab;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

final class EntityListTypeRef extends TypeReference<ArrayList<EntityJDO>> { }
