/*
 * Carries the full generic list type so Jackson can read a JSON array back as WorkingHourJDO
 * elements.
 */
package com.dalsanix.anywhereworks.fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;

import java.util.ArrayList;

final class WorkingHourListTypeReference extends TypeReference<ArrayList<WorkingHourJDO>> {
}
