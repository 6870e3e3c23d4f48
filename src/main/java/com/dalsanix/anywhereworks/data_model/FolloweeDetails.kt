/*
 * Reply parsed by Gson that holds an ok flag, false by default, and a FolloweeDataClass under
 * data, made parcelable through Parcelize.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FolloweeDetails(
    @SerializedName("ok")
    val pIsSuccess : Boolean = false,

    @SerializedName("data")
    val lData : FolloweeDataClass
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

}
