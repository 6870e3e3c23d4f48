/*
 * Jackson type token for reading a note's attachments column back as a typed list.
 */
package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.NotesAttachmentJDO;

import java.util.ArrayList;

final class NotesAttachmentListType extends TypeReference<ArrayList<NotesAttachmentJDO>> {

}
