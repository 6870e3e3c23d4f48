/*
 * Declares Retrofit calls to fetch a reminder by id under the base URL's path and to delete
 * schedule events selected by query parameters.
 */
package com.dalsanix.anywhereworks.service

import com.dalsanix.anywhereworks.data_model.ReminderDeleteResponseJdo
import com.dalsanix.anywhereworks.data_model.ReminderRetroResponseJDO
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ReminderRetroService {
    @GET("api/v1/reminder/{ReminderId}")
    fun fetchReminderId(@Path("ReminderId") id:String  ,@HeaderMap headerMap: Map<String, String>,): Call<ReminderRetroResponseJDO>

    /**
     * Because of the leading slash, Retrofit resolves this path from the host root and ignores any
     * path in the base URL, unlike the relative GET above.
     */
    @HTTP(method = "DELETE", path = "/schedule/v1/events", hasBody = true)
    fun deleteReminderById(@HeaderMap headerMap: Map<String, String>,
                           @QueryMap queryMap: Map<String, String>): Call<ReminderDeleteResponseJdo>
}
