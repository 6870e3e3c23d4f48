package contracts

/**
 * Interface for classes that host upload error dialogs.
 */
interface UploadDialogHost: DialogOwner
