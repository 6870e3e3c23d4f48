/*
 * Captures the List<StreamJDO> type so parseStreams can have Jackson map a JSON stream array.
 */
package app.chat.sync;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.StreamJDO;

import java.util.List;

final class StreamListTypeRef extends TypeReference<List<StreamJDO>> {
    StreamListTypeRef() {
    }
}
