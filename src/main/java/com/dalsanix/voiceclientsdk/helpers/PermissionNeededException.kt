/*
 * Plain Exception subclass whose only data is the given error message.
 */
package com.dalsanix.voiceclientsdk.helpers

class PermissionNeededException(pErrorMessage: String) : Exception(pErrorMessage)
