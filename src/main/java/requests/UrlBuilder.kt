package requests

import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod as HttpMethod2

/**
 * Fills the address and method of an [HttpHelper] request.
 */
object UrlBuilder {

    /** Sets the request's URL to base followed by path, built in builder (which is appended to). */
    @JvmStatic
    fun setUrl(builder: StringBuilder, base: String, path: String, request: HttpHelper) {
        request.setURL(builder.append(base).append(path).toString())
    }

    /** Sets the request's method and returns a new, empty header map for it. */
    @JvmStatic
    fun setMethodAndGetHeaders(request: HttpHelper, method: HttpMethod2): HashMap<String, String> {
        request.setRequestMethod(method)
        return HashMap()
    }
}
