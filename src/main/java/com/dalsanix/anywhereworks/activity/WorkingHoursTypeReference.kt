/*
 * Captures ArrayList<WorkingHourJDO> as a full generic type for Jackson deserialization.
 */
package com.dalsanix.anywhereworks.activity

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import java.util.ArrayList

class WorkingHoursTypeReference : TypeReference<ArrayList<WorkingHourJDO>>()
