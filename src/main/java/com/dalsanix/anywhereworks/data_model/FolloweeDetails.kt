package com.dalsanix.anywhereworks.data_model

import U4.b_2

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * pIsSuccess defaults to false. lData has no default and must always be supplied.
 */
@Parcelize
data class FolloweeDetails(
    @b_2("ok")
    val pIsSuccess : Boolean = false,

    @b_2("data")
    val lData : FolloweeDataClass
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

}
