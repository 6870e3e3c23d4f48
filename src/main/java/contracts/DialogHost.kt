package contracts

/**
 * Interface for classes that host dialogs.
 */
interface DialogHost: DialogOwner
