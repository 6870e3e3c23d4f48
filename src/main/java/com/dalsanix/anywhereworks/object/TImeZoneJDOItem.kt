package com.dalsanix.anywhereworks.`object`

/**
 * Immutable value holding a name, an integer offset and a timezone string.
 */
data class TImeZoneJDOItem(
    val name: String,
    val offset: Int,
    val timezone: String
)
