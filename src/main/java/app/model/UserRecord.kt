package app.model

/**
 * The user as the support chat knows them (id, names, login e-mail, phone, photo): the same record
 * as UserJDO.
 */
typealias UserRecord = UserJDO
