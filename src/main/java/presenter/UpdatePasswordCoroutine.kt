/*
 * Sets a new password for a logged-in user, then signs them in again with it. The change request
 * and the role lookup each run on the IO dispatcher with credentials read from loginPrefs. A null
 * helper, a non-200 status or a false "ok" field hides the loader, shows a toast and stops. On
 * success the caller's dialog is dismissed, the create-password flag is cleared and login
 * restarts.
 */
package presenter

import android.app.Dialog
import app.api.ApiRequests
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity
import contracts.DialogOwner
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

suspend fun BrandingLoginPresenter.updatePasswordCoroutine(
    newPassword: String,
    dialog: Dialog,
    email: String,
    fromSaved: Boolean,
) {
    val progressDialog = DialogOwner.DialogUtils.showProgressDialog(view as BrandingLoginActivity, "Loading...",activity)
    (view as BrandingLoginActivity).setDialog(progressDialog)

    val dataObject = JSONObject()
        .put("newPassword", newPassword)
    // The account id, user id and access token default to empty strings when absent from
    // loginPrefs.
    val helper = kotlinx.coroutines.withContext(Dispatchers.IO) {

        ApiRequests.changePassword(
            loginPrefs.getString("asset_account_id",""),
            loginPrefs.getString("id",""),
            loginPrefs.getString("fullAuth_accessToken",""),
            dataObject.toString()
            )
    }

    // A 200 status alone is not enough; the body's "ok" boolean must also be true. getBoolean
    // throws if "ok" is missing, and that exception leaves this function.
    if (helper==null || helper.responseStatusCode!=200) {
        (view as BrandingLoginActivity).showLoader(activity,false)
        (view as BrandingLoginActivity).showToast(activity,"Error occurred Please try again")
        return
    } else if (!JSONObject(helper.responseData).getBoolean("ok")) {
        (view as BrandingLoginActivity).showLoader(activity,false)
        (view as BrandingLoginActivity).showToast(activity,"Error occurred Please try again")
        return
    }

    dialog.dismiss()
    authPrefs.putValue(false, "is_create_password_flow_enabled")

    val roleHelper = kotlinx.coroutines.withContext(Dispatchers.IO) {
        ApiRequests.getMyRole(loginPrefs.getString("fullAuth_accessToken",""))
    }

    // A failed role lookup is not fatal: the role is saved only when data.role.role is present,
    // and login proceeds either way.
    if (roleHelper!=null && roleHelper.responseStatusCode==200){
        val jsonObject = JSONObject(roleHelper.responseData)
        if (jsonObject.getJSONObject("data").has("role") &&
            jsonObject.getJSONObject("data").getJSONObject("role").has("role")){
            val roleName = jsonObject.getJSONObject("data").getJSONObject("role").getString("role")
            saveUserRole(roleName)

        }
    }

    (view as BrandingLoginActivity).showLoader(activity,false)
    // The freshly set password is passed on, so the new sign-in uses it.
    startLoginCoroutine(email, newPassword, fromSaved)
}
