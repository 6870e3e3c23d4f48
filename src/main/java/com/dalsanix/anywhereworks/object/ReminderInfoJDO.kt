/*
 * Holds a reminder action payload: "Reminder" action, empty users and property map by default,
 * ignoring unknown JSON keys.
 */
package com.dalsanix.anywhereworks.`object`

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ReminderInfoJDO(
        var action: String = "Reminder",
        var users: ArrayList<String> = arrayListOf(),
        var actionCustomProperty : HashMap<String, ArrayList<String>> = hashMapOf()
)
