/*
 * Loads a company's details and working hours for the presenter's view, showing a progress
 * indicator throughout. Both requests start together on the IO dispatcher, and each non-null
 * response is parsed into presenter state. Any exception is reported and printed, not rethrown.
 * Back on the caller's context, a pending hasError flag produces one toast and is reset, and the
 * company is pushed to the view either way.
 */
package presenter

import app.chat.CallDialogs
import app.chat.ChatHelper
import app.chat.SentryReporter
import com.dalsanix.anywhereworks.activity.CompanyDetailsActivity
import com.dalsanix.anywhereworks.http.HttpHelper
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CompanyDetailsPresenter.companyDetailsCoroutine() {
    (view as CompanyDetailsActivity).showProgress(true)
    kotlinx.coroutines.withContext(Dispatchers.IO) {
        try {
            val lCompanyDetailsCall : Deferred<HttpHelper?> = async { requestUserInfo(this@companyDetailsCoroutine) }
            val lCompanyWorkingHoursCall = async { requestAssetInfo(this@companyDetailsCoroutine) }
            // Both async calls are started before either await, so the two requests run
            // concurrently rather than one after the other.
            val companyResponse = lCompanyDetailsCall.await()
            val workingHoursResponse = lCompanyWorkingHoursCall.await()
            if (companyResponse != null){
                parseCompanyDetails(this@companyDetailsCoroutine, companyResponse)
            }

            if (lCompanyWorkingHoursCall != null){
                if (workingHoursResponse != null) parseWorkingHours(this@companyDetailsCoroutine, workingHoursResponse)
                // Weekday rows are merged only when at least one entry exists, so an empty list is
                // stored unchanged.
                if(workingHourItems.size>0){
                    workingHourItems = ChatHelper.collapseWeekdayHours(workingHourItems)
                }
                company.mWorkingHoursSortedList = workingHourItems
            }
        } catch (e: Exception) {
            SentryReporter.captureException(e)
            e.printStackTrace()
        }
    }
    // The flag is cleared after the toast so a later load does not repeat a stale error.
    if (hasError) {
        CallDialogs.showToast(context, "Something went wrong")
        hasError = false
    }
    pushCompanyToView(this)
    (view as CompanyDetailsActivity).showProgress(false)
}
