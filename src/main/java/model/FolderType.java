package model;

/**
 * The folder moves of an interaction. InteractionApi.updateLabels picks the labels URL by the
 * ordinal (FIRST..FOURTH_FOLDER_LABELS_URL), so the order of the constants is part of the API.
 */
public enum FolderType {
    MOVE_TO_ARCHIVE,
    MOVE_TO_INBOX_ARCHIVE,
    MOVE_TO_INBOX_TRASH,
    MOVE_TO_TRASH
}
