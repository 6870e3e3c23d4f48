/*
 * Runnable that reads the response body held in a Ref and passes it, together with the flag, to
 * the presenter's saveWorkingHours.
 */
package presenter

import com.dalsanix.anywhereworks.http.HttpHelper
import kotlin.jvm.internal.Ref

class WorkingHoursResponseCoroutine(
    private val presenter: EditProfileWorkingHrsPresenter,
    private val flag: Boolean, private val response: Ref.ObjectRef<HttpHelper>
) : Runnable{
    override fun run() {
        val responseData: String = response.element.responseData
        presenter.saveWorkingHours(flag,responseData)
    }
}
