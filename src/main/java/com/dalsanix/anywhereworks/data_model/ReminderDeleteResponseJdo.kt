package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/**
 * Body of the DELETE /schedule/v1/events answer. Callers only check the HTTP status.
 */
data class ReminderDeleteResponseJdo(
    @field:SerializedName("ok")
    val ok: Boolean = false
)
