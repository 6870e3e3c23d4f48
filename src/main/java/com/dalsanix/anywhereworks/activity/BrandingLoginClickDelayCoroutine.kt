/*
 * Waits one second, then has the login activity reset its click state.
 */
package com.dalsanix.anywhereworks.activity

import kotlinx.coroutines.delay

private suspend fun brandingLoginClickDelay(activity: BrandingLoginActivity) {
    delay(1000L)
    activity.resetClickState()
}
