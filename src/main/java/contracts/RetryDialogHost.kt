package contracts

/**
 * Interface for classes that host retry dialogs.
 */
interface RetryDialogHost: DialogOwner
