package contracts

/**
 * Interface for classes that host progress dialogs.
 */
interface ProgressDialogHost: DialogOwner
