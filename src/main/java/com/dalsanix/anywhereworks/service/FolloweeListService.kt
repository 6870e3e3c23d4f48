/*
 * Declares Retrofit calls to list followees and to follow or unfollow a contact. Follow and
 * unfollow share one path template with caller-supplied contactId and status segments, and they
 * differ only in POST versus PUT.
 */
package com.dalsanix.anywhereworks.service

import com.dalsanix.anywhereworks.data_model.FolloweeDetails
import com.dalsanix.anywhereworks.data_model.StatusDetails
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface FolloweeListService {
    @GET("api/v1/user/followee/list")
    fun getFolloweeList(@HeaderMap headerMap: Map<String, String?>): Call<FolloweeDetails>

    @POST("api/v1/user/{contactId}/{status}")
    fun followUser(@HeaderMap headers: MutableMap<String, String>, @Path("contactId") contactId : String,@Path("status") status : String) : Call <StatusDetails>

    @PUT("api/v1/user/{contactId}/{status}")
    fun unFollowUser(@HeaderMap headers: MutableMap<String, String>, @Path("contactId") contactId : String,@Path("status") status : String) : Call <StatusDetails>
}
