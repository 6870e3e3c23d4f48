/*
 * Carries an operation outcome, unsuccessful with empty message by default.
 */
package com.dalsanix.anywhereworks.`object`

class Result(
      var success: Boolean = false,
      var errorMessage: String =""
)
