/*
 * Holds the list of strings under the JSON key followee, and is Parcelable so FolloweeDetails can
 * nest it.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FolloweeDataClass(
    @SerializedName("followee")
    val lFolloweeList: List<String>
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

}
