package contracts

/**
 * Interface for classes that host error dialogs.
 */
interface ErrorDialogHost: DialogOwner
