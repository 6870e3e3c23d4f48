/*
 * Holds one Retrofit instance pointed at the gateway base URL, using a default OkHttp client and
 * Gson, and hands out ViewProfileRetrofitService implementations from it.
 */
package app.network.retrofit

import com.dalsanix.anywhereworks.service.ViewProfileRetrofitService
import com.google.gson.GsonBuilder
import config.ApiEndpoints
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ViewProfileGatewayProvider {
    private val gateway = OkHttpClient
        .Builder()
        .build()
    private val gson = GsonBuilder().create()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ApiEndpoints.GATEWAY_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(gateway)
        .build()

    /**
     * Returns the same interface as ViewProfileServiceProvider, but its requests resolve against
     * the gateway base URL.
     */
    fun provideViewProfileGatewayService(): ViewProfileRetrofitService {
        return retrofit.create(ViewProfileRetrofitService::class.java)
    }
}
