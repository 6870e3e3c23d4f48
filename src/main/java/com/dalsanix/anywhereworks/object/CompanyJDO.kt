/*
 * Serializable holder for a company's profile, its contact lists and its working hours, with every
 * field defaulting to empty or false.
 */
package com.dalsanix.anywhereworks.`object`

import java.io.Serializable

class CompanyJDO : Serializable {

    var mIs24Bar7Enabled : Boolean = false
    var mCompanyName : String = ""
    var mCountry = ""
    var mCity = ""
    var mAddress = ""
    var mState = ""
    var mProfileUrl = ""
    var mTimeZone = ""
    var mWorkingHourList: List<WorkingHourJDO> = ArrayList()
    /**
     * The class keeps this mutable list apart from mWorkingHourList and never fills one from the
     * other.
     */
    var mWorkingHoursSortedList: ArrayList<WorkingHourJDO> = ArrayList()
    var mPhoneNumberList: List<String> = ArrayList()
    var mEmailList: List<String> = ArrayList()
}
