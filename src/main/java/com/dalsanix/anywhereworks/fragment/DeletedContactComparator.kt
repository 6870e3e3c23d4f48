/*
 * Orders contacts by name, with compareValues placing a null name before any non-null name.
 */
package com.dalsanix.anywhereworks.fragment

import com.dalsanix.anywhereworks.`object`.EntityJDO

import java.util.Comparator

class DeletedContactComparator : Comparator<EntityJDO> {
    override fun compare(entityJDO1: EntityJDO, entityJDO2: EntityJDO): Int {
        return compareValues(entityJDO1.name, entityJDO2.name)
    }
}
