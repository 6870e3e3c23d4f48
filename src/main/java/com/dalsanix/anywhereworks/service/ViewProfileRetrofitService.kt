/*
 * Declares two Retrofit PUT calls that take an Authorization header value. One updates a customer
 * under an account with an operation segment, and the other sends a BlockUnblockProfileBody to
 * "v1/block-contacts".
 */
package com.dalsanix.anywhereworks.service

import com.dalsanix.anywhereworks.data_model.BlockUnblockProfileBody
import com.dalsanix.anywhereworks.data_model.BlockUnblockVerification
import com.dalsanix.anywhereworks.data_model.StatusDetails
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface ViewProfileRetrofitService {
    @PUT("api/v1/account/{account_id}/customer/{customer_id}/{operation}")
    fun updateContactVerify2(@Header("Authorization") attribute: String,
                             @Path("account_id") contactNumber:String,
                             @Path("customer_id") accountId: String, @Path("operation") status : String)
            : Call<StatusDetails>

    @PUT("v1/block-contacts")
    fun blockUnblockCusProfiel(@Header("Authorization") attribute: String, @Body contactId: BlockUnblockProfileBody) : Call<BlockUnblockVerification>
}
