/*
 * Sends note requests for an asset account to the server: fetch by GET, delete by DELETE and
 * update by PUT with a JSON payload. Each method builds its URL from an ApiEndpoints base plus
 * mContext. It then sets a JSON content type and a Bearer Authorization header from token, and
 * returns the HttpHelper that HttpRequestHelper.sendRequest gives back. No state is shared between
 * calls.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.api.InteractionApi
import config.ApiEndpoints
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod as HttpMethod2
import com.dalsanix.anywhereworks.http.HttpRequestHelper

class AssetAccountNoteViewModel(mApplication: Application) : AndroidViewModel(mApplication) {

    private val gate: InteractionApi



    init {
        gate = InteractionApi()
    }

    fun fetchNote(mContext: String?, uniquePin: String?, token: String, eightxxAccountId: String?) : HttpHelper {
        val httpHelper = HttpHelper()
        // Null arguments are appended as the text "null". For example, mContext "a1", uniquePin
        // "p" and eightxxAccountId "9" give the base URL followed by
        // "a1?uniquePin=p&eightxxAccountId=9".
        val url = buildString {
            append(ApiEndpoints.ASSET_ACCOUNT_NOTE_FETCH_URL)
            append(mContext)
            append("?uniquePin=")
            append(uniquePin)
            append("&eightxxAccountId=")
            append(eightxxAccountId)
        }

        httpHelper.setURL(url)
        httpHelper.setRequestMethod(HttpMethod2.GET)
        httpHelper.contentType = "application/json"
        val headers: HashMap<String, String> = HashMap()
        headers["Authorization"] = "Bearer $token"
        httpHelper.headers = headers
        // The response is returned as sendRequest yields it, with no checks made here.
        val response = HttpRequestHelper.sendRequest(httpHelper)
        return response
    }

    fun deleteNote(mContext: String?, pinId: String?, token: String) : HttpHelper {
        val httpHelper = HttpHelper()
        // Delete uses the plain note URL rather than the fetch URL, with pinId sent as the login
        // query parameter.
        val url = buildString {
            append(ApiEndpoints.ASSET_ACCOUNT_NOTE_URL)
            append(mContext)
            append("?login=")
            append(pinId)
        }

        httpHelper.setURL(url)
        httpHelper.setRequestMethod(HttpMethod2.DELETE)
        httpHelper.contentType = "application/json"
        val headers: HashMap<String, String> = HashMap()
        headers["Authorization"] = "Bearer $token"
        httpHelper.headers = headers
        val response = HttpRequestHelper.sendRequest(httpHelper)
        return response
    }

    fun updateNote(mContext: String?, payload: String?, token: String) : HttpHelper {
        val httpHelper = HttpHelper()
        // Update adds no query string, so the note data travels only in the payload body.
        val url = buildString {
            append(ApiEndpoints.ASSET_ACCOUNT_NOTE_URL)
            append(mContext)
        }

        httpHelper.setURL(url)
        httpHelper.setRequestMethod(HttpMethod2.PUT)
        httpHelper.contentType = "application/json"
        val headers: HashMap<String, String> = HashMap()
        headers["Authorization"] = "Bearer $token"
        httpHelper.payload = payload
        httpHelper.headers = headers
        val response = HttpRequestHelper.sendRequest(httpHelper)
        return response
    }


    override fun onCleared() {
        super.onCleared()
    }

}
