/*
 * Captures the full map-of-lists generic type so Jackson can deserialize stored reminder
 * notifications.
 */
package com.dalsanix.anywhereworks.receiver

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.RemainderNotificationJDO

class RemainderNotificationTypeReference internal constructor() : TypeReference<MutableMap<Int, MutableList<RemainderNotificationJDO>>>()
