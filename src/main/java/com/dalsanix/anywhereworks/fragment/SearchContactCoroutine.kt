/*
 * Runs a paged remote person search for the fragment's search string. Each page is saved to the
 * local contact and contact-method tables, and its new entities are appended to the fragment's
 * displayed list. The network and database work runs on the IO dispatcher. Showing the progress
 * dialog, hiding the advanced-search label and refreshing the list run on the caller's dispatcher,
 * so run is meant to be launched from the main thread. Any exception stops paging and is reported,
 * but the dialog is still closed and the list still refreshed.
 */
package com.dalsanix.anywhereworks.fragment

import android.view.View
import app.api.InteractionApi
import app.chat.CallDialogs
import app.chat.ChatHelper
import app.chat.SentryReporter
import app.chat.sync.ContactConverter
import filters.SearchFilter
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.`object`.ContactCollection
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SearchContactCoroutine(private val fragment: AllContactFragment) {

    suspend fun run() {

        fragment.progressDialog = CallDialogs.showProgressDialog(fragment.appContext, "Fetching contacts...");

        withContext(Dispatchers.IO) {
            try {
                // When "is_fhir" is false the keyword is "ALL". Otherwise a numeric search string
                // uses filter type 2 and any other string uses type 1.
                var searchKeyWord =
                    if (fragment.sharedPreferences.getBoolean("is_fhir", false))
                        (if (ChatHelper.isNumeric(fragment.searchString)) SearchFilter.forType(2) else SearchFilter.forType(1)) else "ALL"

                // A null cursor asks for the first page.
                var nextCursor: String? = null
                do {
                    val searchPersonsResponse = InteractionApi.searchPersons(
                        fragment.sharedPreferences.getString(
                            "account_id",
                            ""
                        ), fragment.searchString, searchKeyWord, fragment.sharedPreferences.getString(
                            "fullAuth_accessToken",
                            ""
                        ), nextCursor
                    )
                    // Any status other than 200 ends the loop, and pages already stored are kept.
                    if (searchPersonsResponse.responseStatusCode == 200) {
                        searchPersonsResponse.responseData
                        val responseJson = JSONObject(searchPersonsResponse.responseData)
                        // The customers array is turned back into a string because the parser
                        // takes JSON text.
                        val customers =
                            responseJson.getJSONObject("data").getJSONArray("customers").toString()
                        val parseResult: ContactCollection =
                            ContactConverter.parseContactArray(
                                customers,
                                EntityJDO.ContactType.CUSTOMER
                            )

                        // Each page is written to the database before its entities are added to
                        // the display list.
                        ContactDao(fragment.appContext).insertContacts(parseResult.contactList)
                        ContactMethodDao(fragment.appContext).insertContactMethods(parseResult.contactMethodList)

                        // Keep paging only while the server returns a new, non-empty cursor
                        if (responseJson.getJSONObject("data")
                                .has("cursor") && !(nextCursor != null && nextCursor == responseJson.getJSONObject(
                                "data"
                            ).getString("cursor"))
                        ) {
                            // For example, page one returns cursor "abc" and the loop fetches
                            // again with it. If the next page also returns "abc", the check above
                            // sets the cursor to null and the loop stops. An empty cursor also
                            // stops it.
                            nextCursor = responseJson.getJSONObject("data").getString("cursor")
                            if (nextCursor.length == 0) {
                                nextCursor = null
                            }
                        } else {
                            nextCursor = null
                        }

                        for (i in parseResult.entityList.indices) {
                            val entityJDO = parseResult.entityList[i]

                            // Unnamed contacts are shown by their first active phone number
                            if (entityJDO.firstName.equals(
                                    "unknown",
                                    true
                                )
                            ) {

                                // Picks the first method whose status is "ACTIVE" in any case,
                                // whose value is non-empty and whose type is exactly "phone". If
                                // none matches, the name stays "unknown".
                                val contactMethodPhone = entityJDO.contactMethods.firstOrNull { method ->
                                    method.status.equals("ACTIVE", true)
                                            && method.value != null && method.value != ""
                                            && method.type == "phone"
                                }

                                if (contactMethodPhone != null) {
                                    entityJDO.firstName = contactMethodPhone.value
                                }
                            }

                            // displayedContacts belongs to the fragment, so results pile up across
                            // runs. contains relies on EntityJDO equality to skip entries already
                            // listed.
                            if (!fragment.displayedContacts.contains(entityJDO)) {
                                fragment.displayedContacts.add(entityJDO)
                            }
                        }

                    } else {
                        nextCursor = null
                    }
                } while (nextCursor != null)


            } catch (e: Exception) {
                // Errors are reported and logged, not rethrown, so the steps after the IO block
                // still run.
                SentryReporter.captureException(e)
                e.printStackTrace()
            }

        }

        // This runs after failures too. It assumes progressDialog is still the dialog set at the
        // start.
        fragment.progressDialog!!.cancel()
        fragment.mAdvanceSearchTV.visibility = View.GONE

        fragment.updateContactList(true)
    }
}
