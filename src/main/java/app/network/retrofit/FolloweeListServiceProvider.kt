/*
 * Holds one Retrofit instance built on the main API base URL with a default OkHttp client and Gson
 * conversion, and hands out FolloweeListService implementations from it.
 */
package app.network.retrofit

import com.dalsanix.anywhereworks.service.FolloweeListService
import com.google.gson.GsonBuilder
import config.ApiEndpoints
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Factory that exposes [FolloweeListService].
 */
object FolloweeListServiceProvider {

    /**
     * Built with no interceptors or timeouts set, so OkHttp's defaults apply.
     */
    private val ok: OkHttpClient = OkHttpClient
        .Builder()
        .build()

    private val gson = GsonBuilder().create()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ApiEndpoints.API_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(ok)
        .build()

    /** Creates a new [FolloweeListService] instance. */
    fun provideFolloweeListService(): FolloweeListService {
        // Each call returns a new proxy that shares this provider's Retrofit and client.
        return retrofit.create(FolloweeListService::class.java)
    }
}
