/*
 * Jackson type reference for parsing a JSON array into List<UploadJDO>.
 */
package com.dalsanix.anywhereworks.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.UploadJDO;

import java.util.List;

final class UploadListTypeRef extends TypeReference<List<UploadJDO>> {
}
