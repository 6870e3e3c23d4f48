/*
 * Jackson type token for reading comment JSON back into a typed list.
 */
package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

final class CommentsListType extends TypeReference<ArrayList<CommentJDO>> {

}
