package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.RTMRecentJDO;

import java.util.ArrayList;

// Reference type for Jackson
final class RtmRecentListTypeReference extends TypeReference<ArrayList<RTMRecentJDO>> {
}
