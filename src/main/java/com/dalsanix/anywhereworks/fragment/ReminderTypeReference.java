package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.ReminderJDO;

// Reference type for Jackson
final class ReminderTypeReference extends TypeReference<ReminderJDO> {
}
