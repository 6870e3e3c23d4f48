/*
 * Jackson type token for deserializing JSON into an ArrayList of FeedJDO.
 */
package app.collab;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.FeedJDO;

import java.util.ArrayList;

final class FeedListTypeRef extends TypeReference<ArrayList<FeedJDO>> {
}
