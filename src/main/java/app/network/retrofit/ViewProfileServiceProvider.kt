/*
 * Holds one Retrofit instance on the main API base URL, with a default OkHttp client and Gson
 * conversion, and creates ViewProfileRetrofitService implementations from it.
 */
package app.network.retrofit

import com.dalsanix.anywhereworks.service.ViewProfileRetrofitService
import com.google.gson.GsonBuilder
import config.ApiEndpoints
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Factory for constructing [ViewProfileRetrofitService] instances.
 */
object ViewProfileServiceProvider {

    private val client = OkHttpClient
        .Builder()
        .build()

    private val gson = GsonBuilder().create()

    /**
     * Configured once when the object is first accessed and reused by every later call.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ApiEndpoints.API_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(client)
        .build()

    /**
     * Builds a [ViewProfileRetrofitService] configured with the main API base URL.
     */
    fun provideViewProfileService(): ViewProfileRetrofitService {
        // Relative paths in the interface resolve against the main API base URL, unlike
        // ViewProfileGatewayProvider, which builds the same interface on the gateway URL.
        return retrofit.create(ViewProfileRetrofitService::class.java)
    }
}
