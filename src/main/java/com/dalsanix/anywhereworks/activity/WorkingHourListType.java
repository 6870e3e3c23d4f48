/*
 * Carries the generic type ArrayList<WorkingHourJDO> so Jackson can read cached business_hours
 * JSON into a typed list.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;

import java.util.ArrayList;

final class WorkingHourListType extends TypeReference<ArrayList<WorkingHourJDO>> {
    WorkingHourListType() {
    }
}
