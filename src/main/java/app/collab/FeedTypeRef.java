/*
 * Jackson type token for reading a single FeedJDO.
 */
package app.collab;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.FeedJDO;

final class FeedTypeRef extends TypeReference<FeedJDO> {
}
