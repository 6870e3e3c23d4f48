/*
 * Jackson type token that keeps the generic type, so JSON reads into ArrayList<CommentJDO>.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.database.CommentJDO;

import java.util.ArrayList;

final class CommentListTypeRef extends TypeReference<ArrayList<CommentJDO>> {
}
