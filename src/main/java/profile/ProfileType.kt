package profile

/**
 * The kind of profile a screen or an upload works for. Passed as a Serializable intent extra
 * ("profile_type"); FileUploaderService also matches the names as strings.
 */
enum class ProfileType {
    CUSTOMER, STAFF, ACCOUNT, GUEST
}
