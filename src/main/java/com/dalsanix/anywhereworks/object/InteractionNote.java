/*
 * Models a note tied to an interaction, with a title, text, type, saved date, author contact id
 * and a list of attachments. equals and hashCode rest on Id alone, so two notes with the same Id
 * count as equal even when their text differs.
 */
package com.dalsanix.anywhereworks.object;

import java.util.ArrayList;
import java.util.Objects;

public class InteractionNote {
    String Id;
    String InteractionId;
    Long SavedDate;
    String Text;
    String Title;
    String Type;
    String UserContactId;
    /**
     * Starts as an empty list, so getNotesAttachmentJDO returns a non-null list unless the setter
     * replaces it with null.
     */
    ArrayList<NotesAttachmentJDO> NotesAttachmentJDO = new ArrayList<>();

    public InteractionNote() {
    }

    @Override
    public boolean equals(Object obj) {
        // A note whose Id is not yet set is equal only to itself.
        if (this == obj) return true;
        if (!(obj instanceof InteractionNote)) return false;
        InteractionNote interactionNote = (InteractionNote) obj;
        return this.Id != null && this.Id.equals(interactionNote.Id);
    }

    @Override
    public int hashCode() {
        // Hashes only Id, consistent with equals. Every note with a null Id gets the same hash and
        // is told apart only by the identity check in equals.
        return Objects.hash(Id);
    }

    public String getId() { return Id; }

    public void setId(String id) { Id = id; }

    public String getInteractionId() { return InteractionId; }

    public void setInteractionId(String interactionId) { InteractionId = interactionId; }

    public Long getSavedDate() { return SavedDate; }

    public void setSavedDate(Long savedDate) { SavedDate = savedDate; }

    public String getText() { return Text; }

    public void setText(String text) { Text = text; }

    public String getTitle() { return Title; }

    public void setTitle(String title) { Title = title; }

    public String getType() { return Type; }

    public void setType(String type) { Type = type; }

    public String getUserContactId() { return UserContactId; }

    public void setUserContactId(String userContactId) { UserContactId = userContactId; }

    public ArrayList<NotesAttachmentJDO> getNotesAttachmentJDO() {
        return NotesAttachmentJDO;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show up in this note.
     */
    public void setNotesAttachmentJDO(ArrayList<NotesAttachmentJDO> notesAttachmentJDO) {
        NotesAttachmentJDO = notesAttachmentJDO;
    }
}
