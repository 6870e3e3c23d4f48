/*
 * Models a reminder read from JSON, ignoring unknown keys. Every parameter has a default, so a
 * no-argument constructor exists and absent keys keep empty strings, zeros or a null user.
 */
package com.dalsanix.anywhereworks.`object`

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ReminderJDO(
    var acctId: String = "",
    var context: String = "",
    var note: String = "",
    var contextId: String = "",
    var createdAt: Long = 0,
    var id: String ="",
    var jobId : Long = 0,
    var time : Long = 0,
    var meta: HashMap<String, Any> = HashMap(),
    var modifiedAt: Long = 0,
    var srcType : String = "",
    var status : String = "",
    var userId : String = "",
    var UserJDO : EntityJDO? = null,
    var isSelected: Boolean = false
)
