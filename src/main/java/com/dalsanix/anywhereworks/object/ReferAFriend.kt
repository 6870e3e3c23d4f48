/*
 * Gson-mapped data class holding a referral link plus the subject and body of an invite mail. A
 * field stays null when absent.
 */
package com.dalsanix.anywhereworks.`object`

import com.google.gson.annotations.SerializedName

data class ReferAFriend (
    @SerializedName("referralLink") var referralLink:String? = null,
    @SerializedName("mailSubject") var mailSubject:String? = null,
    @SerializedName("mailBody") var mailBody:String? = null
        )
