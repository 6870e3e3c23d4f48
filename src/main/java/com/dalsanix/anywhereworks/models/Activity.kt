/*
 * Plain record of one activity: appointment times, timestamps, content, ids and numbers. Fields
 * typed Any take any non-null value, and no field has a default, so every one must be supplied.
 */
package com.dalsanix.anywhereworks.models

data class Activity(
    val accountNumber: Any,
    val actionType: String,
    val appointmentEndTime: String,
    val appointmentStartTime: String,
    val appointment_id: String,
    val content: String,
    val createdAt: Long,
    val duration: Any,
    val ended: String,
    val fromNumber: Any,
    val id: String,
    val interaction_id: String,
    val isRecurring: Boolean,
    val mentionedContactIds: Any,
    val rRule: Any,
    val savedDate: Long,
    val serviceName: Any,
    val staffContent: Any,
    val staffName: Any,
    val toNumber: Any
)
