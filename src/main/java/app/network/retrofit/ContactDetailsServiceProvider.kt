/*
 * Holds one Retrofit instance bound to the contacts base URL, using a default OkHttp client and a
 * plain Gson converter, and hands out ContactDetailsService implementations built from it.
 */
package app.network.retrofit

import com.dalsanix.anywhereworks.service.ContactDetailsService
import com.google.gson.GsonBuilder
import config.ApiEndpoints
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ContactDetailsServiceProvider {

    private val ok: OkHttpClient = OkHttpClient
        .Builder()
        .build()

    private val gson = GsonBuilder().create()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ApiEndpoints.CONTACTS_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(ok)
        .build()

    /** Creates a [ContactDetailsService] instance. */
    fun provideContactDetailsService(): ContactDetailsService {
        // Each call builds a new proxy, but every proxy shares the same Retrofit, client and
        // converter.
        return retrofit.create(ContactDetailsService::class.java)
    }
}
