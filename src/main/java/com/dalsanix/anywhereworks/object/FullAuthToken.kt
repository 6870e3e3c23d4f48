/*
 * Mutable data class holding the result of an authentication call: its tokens, MFA and
 * new-password flags, and an error message.
 */
package com.dalsanix.anywhereworks.`object`

data class FullAuthToken(
        var success: Boolean = false,
        var token: String = "",
        var refreshToken: String = "",
        var isMfaEnabled: Boolean = false,
        var isNewPasswordFlow: Boolean = false,
        var errorMessage:String = ""
)
