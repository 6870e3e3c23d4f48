/*
 * Groups four lists into a single value: interactions, their info entries, their notes and contact
 * id strings. The constructor and setters store the given list references as they are, without
 * copying them or checking them for null.
 */
package com.dalsanix.anywhereworks.object;

import java.util.List;

public class InteractionCollection {
    /**
     * The fields are package-private, so classes in this package can read them directly as well as
     * through the getters.
     */
    List<Interaction> InteractionList;
    List<InteractionInfo> InteractionInfoList;
    List<InteractionNote> InteractionNoteList;
    List<String> ContactIds;

    public InteractionCollection(List<Interaction> interactionList, List<InteractionInfo> interactionInfoList,
                                 List<InteractionNote> interactionNoteList, List<String> contactIds) {
        InteractionList = interactionList;
        InteractionInfoList = interactionInfoList;
        InteractionNoteList = interactionNoteList;
        ContactIds = contactIds;
    }

    public List<String> getContactIds() {
        return ContactIds;
    }

    public void setContactIds(List<String> contactIds) {
        ContactIds = contactIds;
    }

    public List<Interaction> getInteractionList() {
        return InteractionList;
    }

    public void setInteractionList(List<Interaction> interactionList) {
        InteractionList = interactionList;
    }

    public List<InteractionInfo> getInteractionInfoList() {
        return InteractionInfoList;
    }

    public void setInteractionInfoList(List<InteractionInfo> interactionInfoList) {
        InteractionInfoList = interactionInfoList;
    }

    public List<InteractionNote> getInteractionNoteList() {
        return InteractionNoteList;
    }

    public void setInteractionNoteList(List<InteractionNote> interactionNoteList) {
        InteractionNoteList = interactionNoteList;
    }
}
