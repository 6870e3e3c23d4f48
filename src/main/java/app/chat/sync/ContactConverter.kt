/*
 * Converts contact data from two sources into Contact and ContactMethod objects. toContactMethods
 * filters stored ContactMethods models and copies them field by field. JSON text goes through
 * parseContactArray, which hands each array element to parseContact and merges the returned lists.
 * Both JSON paths catch JSONException, report it through SentryReporter, and return whatever was
 * collected before the failure instead of throwing.
 */
package app.chat.sync

import com.dalsanix.anywhereworks.data_model.ContactMethods
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.ContactCollection
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.`object`.EntityJDO
import app.chat.SentryReporter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ContactConverter {

    @JvmStatic
    fun toContactMethods(obj: List<*>): ArrayList<ContactMethod> {
        val infoContact = arrayListOf<ContactMethod>()
        if (obj.isNotEmpty()) {
            for (model in obj) {
                // Each element is cast to ContactMethods, and an element of another type throws
                // ClassCastException, which nothing here catches.
                with( model as ContactMethods) {
                    // Models flagged deleted, or whose status is exactly "DELETED", are left out
                    // of the result.
                    if (!pIsDeleted && pStatus != "DELETED") {
                        val contactMethod = ContactMethod()
                        contactMethod.id = pContactMethodId
                        contactMethod.contactId = pContactId
                        contactMethod.scope = pScope
                        // A null or blank status falls back to a value derived from pIsDeleted;
                        // for example, a status of "  " trims to empty and takes the fallback.
                        if (pStatus != null && (!pStatus.trim().toString().equals("", true))) {
                            contactMethod.status = pStatus
                        } else {
                            contactMethod.status = if (pIsDeleted) "DELETED" else "ACTIVE"
                        }
                        contactMethod.subType = pSubType
                        contactMethod.subTypeId = pSubTypeId
                        contactMethod.type = pType
                        contactMethod.value = pValue
                        // The method is primary when either pIsPrimary or pPrimaryType is true.
                        contactMethod.setIsPrimary(if (pIsPrimary) pIsPrimary else pPrimaryType)
                        infoContact.add(contactMethod)
                    }
                }
            }
        }
        return infoContact
    }

    @JvmStatic
    fun parseContactArray(pContactArray: String, pType: EntityJDO.ContactType): ContactCollection {
        val contactList = ArrayList<Contact>()
        val contactMethodList = ArrayList<ContactMethod>()
        try {
            val contactArray = JSONArray(pContactArray)
            for (i in 0 until contactArray.length()) {
                // Each element is serialized back to text so parseContact can do the parsing.
                // parseContact catches its own errors, so this catch only sees a malformed array
                // or an element that is not an object, and contacts from earlier elements are
                // kept.
                val data = contactArray.getJSONObject(i).toString()
                val contactCollection = parseContact(data, pType )
                contactList.addAll(contactCollection.contactList)
                contactMethodList.addAll(contactCollection.contactMethodList)
            }
        } catch (e1: JSONException) {
            SentryReporter.logException(e1)
            e1.printStackTrace()
        }
        return ContactCollection(contactList, contactMethodList)
    }

    @JvmStatic
    fun parseContact(pResponse: String, pType: EntityJDO.ContactType): ContactCollection {
        val contact = Contact()
        val contactMethodList = ArrayList<ContactMethod>()
        try {
            val json = JSONObject(pResponse)
            with(contact) {
                // A missing "id" throws here, so the contact is returned with only its defaults
                // and no methods.
                id = json.getString("id")
                firstName = if (json.has("firstName")) json.getString("firstName") else ""
                lastName = if (json.has("lastName") && json.getString("lastName") != null && !json.getString("lastName").equals(null, true) && !json.getString("lastName").equals("null", true)) json.getString("lastName") else ""
                title = if (json.has("title") && !json.getString("title").equals(null, true) && !json.getString("title").equals("null", true)) json.getString("title") else ""
                // An explicit "status" wins over "deleted". For example, {"deleted": true} alone
                // gives "DELETED", and with neither key the Contact's existing status is kept.
                status = when {
                    json.has("status") -> json.getString("status")
                    json.has("deleted") -> if (json.getBoolean("deleted")) "DELETED" else "ACTIVE"
                    else -> status
                }
                login = if (json.has("login") && !json.getString("login").equals(null, true) && !json.getString("login").equals("null", true)) json.getString("login") else ""

                if (json.has("photoID")) photoID = json.getString("photoID")
                // When both keys are present, "photoId" overwrites "photoID".
                if (json.has("photoId")) photoID = json.getString("photoId")
                if (json.has("accountID")) accountId = json.getString("accountID")
                userType = pType
                if (json.has("isVerified") && !json.isNull("isVerified")) {
                    contactIsVerifiedOrNot = json.getBoolean("isVerified")
                }

                // "linkedContactMethods" takes precedence over "contactMethods", and with neither
                // key the contact gets an empty method list.
                val rawContactMethods = when {
                    json.has("linkedContactMethods") -> json.getJSONArray("linkedContactMethods")
                    json.has("contactMethods") -> json.getJSONArray("contactMethods")
                    else -> null
                }

                val methodElement = ArrayList<ContactMethod>()

                rawContactMethods?.apply {
                    (0 until length()).map { getJSONObject(it) }.map {
                        with(ContactMethod()) {
                            id =  it.getString("id")
                            // Every method is tied to the parent contact's id.
                            this.contactId = contact.id
                            type = it.getString("type")

                            if(it.has("subType") && !it.isNull("subType")){
                                subType = it.getString("subType")
                            }

                            if(it.has("value") && !it.isNull("value")){
                                value =  it.getString("value")
                            }

                            if (it.has("subTypeId")) {
                                subTypeId = it.getString("subTypeId")
                            }

                            when {
                                // "primary" is read before "isPrimary", and with neither key the
                                // ContactMethod default stays.
                                it.has("primary") -> setIsPrimary(it.getBoolean("primary"))
                                it.has("isPrimary") -> setIsPrimary(it.getBoolean("isPrimary"))
                            }

                            status = when {
                                it.has("status") -> it.getString("status")
                                it.has("deleted") -> if (it.getBoolean("deleted")) "DELETED" else "ACTIVE"
                                else -> status
                            }

                            this
                        }
                    }.toCollection(methodElement)
                }

                contactMethods = methodElement
                contactMethodList.addAll(methodElement)
            }
        } catch (e1: JSONException) {
            SentryReporter.logException(e1)
            e1.printStackTrace()
        }
        // The contact is returned even after a parse failure, carrying whichever fields were set
        // before it.
        val contactList: List<Contact> = listOf(contact)
        return ContactCollection(contactList, contactMethodList)
    }
}
