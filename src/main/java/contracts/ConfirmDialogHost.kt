package contracts

/**
 * Interface for classes that host confirmation dialogs.
 */
interface ConfirmDialogHost: DialogOwner
