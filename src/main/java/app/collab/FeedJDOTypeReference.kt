/*
 * Captures the FeedJDO type so Jackson can deserialize feed JSON into it.
 */
package app.collab

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.FeedJDO

class FeedJDOTypeReference : TypeReference<FeedJDO>() {

}
