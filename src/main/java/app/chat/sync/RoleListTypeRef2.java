/*
 * Captures the List<RoleJDONew> type again, for parseStream mapping a JSON role array.
 */
package app.chat.sync;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.RoleJDONew;

import java.util.List;

final class RoleListTypeRef2 extends TypeReference<List<RoleJDONew>> {
    RoleListTypeRef2() {
    }
}
