package contracts

/**
 * Interface for classes that host sync dialogs.
 */
interface SyncDialogHost : DialogOwner
