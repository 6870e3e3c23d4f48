/*
 * Declares a Retrofit POST to "getReqContacts" that sends a ContactIdPayload body with
 * caller-supplied query parameters and headers, and returns a Call for ContactVerification.
 */
package com.dalsanix.anywhereworks.service

import com.dalsanix.anywhereworks.data_model.ContactIdPayload
import com.dalsanix.anywhereworks.data_model.ContactVerification
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ContactDetailsService {
    @POST("getReqContacts")
    fun fetchContactDetails(@QueryMap queryMap:Map<String,String>, @HeaderMap headerMap : Map<String,String>,
                            @Body contactIdPayload : ContactIdPayload) : Call<ContactVerification>
}
