/*
 * Captures the List<RoleJDONew> type so parseStreams can have Jackson map a JSON role array.
 */
package app.chat.sync;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.RoleJDONew;

import java.util.List;

final class RoleListTypeRef extends TypeReference<List<RoleJDONew>> {
    RoleListTypeRef() {
    }
}
