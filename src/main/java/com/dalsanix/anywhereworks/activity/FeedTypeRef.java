/*
 * Jackson type token for reading JSON into a single FeedJDO.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.FeedJDO;

final class FeedTypeRef extends TypeReference<FeedJDO> {
}
