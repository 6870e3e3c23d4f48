package app.network.retrofit

import com.dalsanix.anywhereworks.service.ReminderRetroService
import com.google.gson.GsonBuilder
import config.ApiEndpoints
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Factory that provides [ReminderRetroService] instances for the primary and secondary endpoints.
 */
object ReminderRetroServiceProvider {

    /**
     * One client serves both Retrofit instances, so primary and secondary calls share the same
     * connection pool and dispatcher.
     */
    private val okHttpClient = OkHttpClient()
    private val gson = GsonBuilder().create()

    private val primaryRetrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ApiEndpoints.API_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(okHttpClient)
        .build()

    /**
     * Same interface, converter and client as the primary instance. Only the base URL differs, so
     * the same relative paths reach the reminder host instead.
     */
    private val secondaryRetrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ApiEndpoints.REMINDER_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(okHttpClient)
        .build()

    /**
     * Builds a [ReminderRetroService] configured with the secondary API base URL.
     */
    fun provideSecondaryReminderService(): ReminderRetroService {
        return secondaryRetrofit.create(ReminderRetroService::class.java)
    }

    /**
     * Builds a [ReminderRetroService] configured with the primary API base URL.
     */
    fun providePrimaryReminderService(): ReminderRetroService {
        return primaryRetrofit.create(ReminderRetroService::class.java)
    }
}
