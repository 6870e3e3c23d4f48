/*
 * A concrete list type holding TImeZoneJDOItem time zone entries.
 */
package com.dalsanix.anywhereworks.`object`

class TImeZoneJDO : ArrayList<TImeZoneJDOItem>()
