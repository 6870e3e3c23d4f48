/*
 * Defines a Jackson TypeReference for a nullable ArrayList of nullable EntityJDO.
 */
package presenter

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.EntityJDO
import java.util.ArrayList

class EntityListTypeReference : TypeReference<ArrayList<EntityJDO?>?>()
