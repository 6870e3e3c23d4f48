/*
 * Orders entities by getName() through compareValues, which puts null names before others.
 */
package com.dalsanix.anywhereworks.fragment

import com.dalsanix.anywhereworks.`object`.EntityJDO

class ContactNameComparator : Comparator<EntityJDO> {
    override fun compare(o1: EntityJDO, o2: EntityJDO): Int {
        return compareValues(o1.getName(), o2.getName())
    }
}
