/*
 * Groups a list of activities with a success flag and a Cursor.
 */
package com.dalsanix.anywhereworks.models

data class ActivityDTO(
    val activities: List<Activity>,
    val cursor: Cursor,
    val success: Boolean
)
