package contracts

/**
 * Interface for classes that host information dialogs.
 */
interface InfoDialogHost : DialogOwner
