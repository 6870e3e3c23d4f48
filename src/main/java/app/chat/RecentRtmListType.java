package app.chat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.RTMRecentJDO;

import java.util.ArrayList;

/**
 * Jackson type token, so readValue returns RTMRecentJDO elements rather than plain maps.
 */
final class RecentRtmListType extends TypeReference<ArrayList<RTMRecentJDO>> {
}
