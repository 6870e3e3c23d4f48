package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.FeedJDO;

import java.util.ArrayList;

// Reference type for Jackson
final class FeedListTypeReference extends TypeReference<ArrayList<FeedJDO>> {
}
