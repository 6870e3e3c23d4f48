/*
 * Captures the generic type ArrayList<NotesAttachmentJDO> so that Jackson can bind note
 * attachments into a typed list.
 */
package app.chat.sync;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.NotesAttachmentJDO;

import java.util.ArrayList;

final class NotesAttachmentType extends TypeReference<ArrayList<NotesAttachmentJDO>> {
    NotesAttachmentType() {
    }
}
