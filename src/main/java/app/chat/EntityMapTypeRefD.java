package app.chat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

// TypeReference for HashMap<String, EntityJDO>
final class EntityMapTypeRefD extends TypeReference<HashMap<String, EntityJDO>> {}
