/*
 * Builds a plain-text summary of a message interaction and hands it to a messaging app through an
 * ACTION_VIEW intent. The text holds the app name, the account number and phone numbers. It then
 * adds either the call conclusion or the fragment's interaction info entries, and ends with a
 * fixed footer. Phone numbers come from the interaction itself, or else from a contact-method
 * lookup run on the IO dispatcher. constructAndSendSMS must be called from a coroutine while the
 * fragment is attached, since requireContext and startActivity need an attached fragment.
 */
package app.collab

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.`object`.InteractionInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendSmsCoroutine (private val fragment: MessageDetailFragment) {
    suspend fun constructAndSendSMS() {

        val messageBuilder = StringBuilder()
        messageBuilder.append(
            "Message From " + fragment.requireContext()
                .getString(R.string.app_name) + " \n\n"
        )
        messageBuilder.append("Account Number\n")
        messageBuilder.append(fragment.mMessageInteraction.getAccountNumber())
        messageBuilder.append("\n\n")
        // With no interaction or an empty customer phone, numbers are looked up by customer id
        // instead, and the database read runs on the IO dispatcher.
        if (fragment.interaction == null || TextUtils.isEmpty(fragment.mMessageInteraction.getCustomerPhoneNumber())) {
            var contactMethodList: MutableList<ContactMethod>
            withContext(Dispatchers.IO) {
                contactMethodList =
                    ContactMethodDao(fragment.requireContext()).getContactMethods(
                        fragment.mMessageInteraction.getCustomerId()
                    )
            }
            if (contactMethodList.size > 0) {
                // Only phone-type entries add a header and their value.
                for (contactMethod: ContactMethod in contactMethodList) {
                    // The match ignores case, so "Phone" and "PHONE" both qualify. Each match adds
                    // its own header, so two numbers give two "Phone Number" blocks.
                    if (contactMethod.getType().equals("phone", ignoreCase = true)) {
                        messageBuilder.append("Phone Number\n")
                        messageBuilder.append(
                            contactMethod.getValue().toString().trim()
                        )
                        messageBuilder.append("\n")
                    }
                }
            }
            // This closing blank line is added even when no phone entry matched, so the next
            // section still starts after an empty line.
            messageBuilder.append("\n")
        } else {
            messageBuilder.append("Phone Number\n")
            messageBuilder.append(fragment.mMessageInteraction.getCustomerPhoneNumber())
            messageBuilder.append("\n\n")
        }
        // A concluded call reports only its conclusion code and status. Otherwise each interaction
        // info entry becomes a title line, a value line and a blank line.
        if (fragment.mMessageInteraction.isCallConcluded()) {
            messageBuilder.append(fragment.getString(R.string.call_conclude_code))
            messageBuilder.append("\n")
            messageBuilder.append(fragment.mMessageInteraction.getCallConclusionStatus())
            messageBuilder.append("\n\n")
        } else {
            val interactionInfoObjects: MutableList<InteractionInfo> = fragment.getInteractionInfos()
            for (interactionInfoObject: InteractionInfo in interactionInfoObjects) {
                messageBuilder.append(interactionInfoObject.getTitle())
                messageBuilder.append("\n")
                messageBuilder.append(interactionInfoObject.getValue())
                messageBuilder.append("\n\n")
            }
        }
        messageBuilder.append("\n" + "End Of Conversation")

        val sendIntent = Intent(Intent.ACTION_VIEW)
        sendIntent.setType("vnd.android-dir/mms-sms") //multipurpose MIME type
        sendIntent.putExtra(
            "sms_body",
            messageBuilder.toString()
        ) //pre-filled message

        // With no attached activity there is no package manager, so resolution counts as failed
        // and the sms: path below runs.
        val packageManager = fragment.activity?.packageManager
        val componentName: ComponentName? =
            if (packageManager != null) sendIntent.resolveActivity(packageManager) else null
        if (componentName != null) {
            fragment.startActivity(sendIntent)
        } else {
            if (!fragment.isAdded()) return
            // No messaging app resolved for the MIME type; retry with an sms: URI.
            sendIntent.setData(Uri.parse("sms:"))
            sendIntent.putExtra(
                "sms_body",
                messageBuilder.toString()
            ) //pre-filled message
            fragment.startActivity(sendIntent)
        }
    }
}
