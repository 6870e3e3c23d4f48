/*
 * Waits 1.5 seconds, then resets the activity's Google sign-in progress.
 */
package com.dalsanix.anywhereworks.activity

import kotlinx.coroutines.delay

private suspend fun brandingLoginResetProgress(activity: BrandingLoginActivity) {
    delay(1500L)
    activity.resetGoogleSignInProgress()
}
