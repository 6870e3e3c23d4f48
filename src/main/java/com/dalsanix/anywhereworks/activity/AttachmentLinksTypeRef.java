package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets Jackson read the uploaded files' JSON list as it is (one map per file), for a feed post's
 * attachmentLinks.
 */
final class AttachmentLinksTypeRef extends TypeReference<ArrayList<HashMap<String, Object>>> {
}
