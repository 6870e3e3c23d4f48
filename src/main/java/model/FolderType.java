package model;

/**
 * Where a move of interactions goes. InteractionApi.updateLabels picks the labels endpoint by the
 * constant's position (first to fourth folder URL), so the order is part of the contract.
 */
public enum FolderType {
    MOVE_TO_ARCHIVE,
    MOVE_TO_INBOX_ARCHIVE,
    MOVE_TO_INBOX_TRASH,
    MOVE_TO_TRASH
}
