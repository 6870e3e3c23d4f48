/*
 * Handles a row click by branching on actionType and casting target and payload to the types that
 * branch expects. 0 opens a chat sender's profile, or closes the chat. 1 passes a working-hour row
 * to WorkingHourAdapter.pickEndTime. 2 toggles account selection in InvitePeopleAccountAdapter.
 * Any other value opens a feed link preview in an external app. Each actionType must come with
 * matching target and payload types, or the casts throw ClassCastException.
 */
package app.adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.PreviewJDO
import kotlin.jvm.internal.Ref

class ActionClickListener5(val actionType: Int, val target: Any, val payload: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (actionType) {
            0 -> {
                val e = target as ChatMessageAdapter.TextMessageHolder?
                val contact = payload as EntityJDO

                val id = contact.id
                // The holder's rows belong to the ChatMessageAdapter they are bound to.
                val adapter = e!!.bindingAdapter as ChatMessageAdapter
                // The chat is closed only when the message is from someone else and the adapter
                // runs inside ViewProfileActivity. A click on one's own message there falls
                // through and opens a profile instead.
                val validInt = id != adapter.myID
                if (validInt && adapter.TAG_LOCATION == "ViewProfileActivity") {
                    val listener = adapter.chatActionListener as ChatActivity
                    listener.closeChat()
                } else {
                    // A sender whose first name is "Anonymous", in any letter case, gets no
                    // profile screen, so the click does nothing.
                    if (!contact.firstName.equals("Anonymous", ignoreCase = true)) {
                        val intent = Intent(adapter.context, ViewProfileActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("source_activity", "ChatActivity")
                        // A null userType and any type other than CUSTOMER both pass only
                        // entity_jdo. CUSTOMER also passes the contact under contact_id_intent,
                        // sets the entity flag and replaces source_activity.
                        if (contact.userType == null) {
                            bundle.putParcelable("entity_jdo", contact)
                        } else if (contact.userType == EntityJDO.ContactType.CUSTOMER) {
                            bundle.putParcelable("contact_id_intent", contact)
                            bundle.putParcelable("entity_jdo", contact)
                            bundle.putBoolean("is_entity_type", true)
                            // show customer's profile
                            bundle.putString("source_activity", "CustomersContactsFragment")
                        } else {
                            bundle.putParcelable("entity_jdo", contact)
                        }
                        intent.putExtra("bundle_detail", bundle)
                        adapter.context?.startActivity(intent)
                        adapter.context?.overridePendingTransition(R.anim.open_from_right, R.anim.stay)
                    }
                }
            }

            1 -> {
                val adapter = target as WorkingHourAdapter?
                val viewHolder = payload as WorkingHourAdapter.WorkingHourViewHolder

                WorkingHourAdapter.pickEndTime(adapter!!, viewHolder)
            }

            2 -> {
                val inviteAdapter = target as InvitePeopleAccountAdapter

                val groupViewHolder = payload as InvitePeopleAccountAdapter.InvitePeopleAccountViewHolder

                // selectedAccounts is rebuilt from scratch on every click, so afterwards it
                // matches the isSelected flags of entries 1 onward.
                inviteAdapter.selectedAccounts.clear()
                val accountFilterModel = inviteAdapter.accounts[groupViewHolder.adapterPosition]

                // The "All Accounts" row flips every entry, itself included, to the opposite of
                // its own current state.
                if (accountFilterModel.accountNo == "All Accounts") {
                    if (!accountFilterModel.isSelected) {
                        for (item in inviteAdapter.accounts)
                            item.isSelected = true
                    } else if (accountFilterModel.isSelected) {
                        for (item in inviteAdapter.accounts)
                            item.isSelected = false
                    }
                } else if (!accountFilterModel.isSelected) {
                    accountFilterModel.isSelected = true
                    inviteAdapter.selectedAccount = accountFilterModel
                    inviteAdapter.accounts[0].isSelected = false
                } else if (accountFilterModel.isSelected) {
                    accountFilterModel.isSelected = false
                    inviteAdapter.accounts[0].isSelected = false
                }

                for (index in 1 until inviteAdapter.accounts.size) {
                    if (inviteAdapter.accounts[index].isSelected) {
                        inviteAdapter.selectedAccounts.add(inviteAdapter.accounts[index])
                    }
                }

                // Example: with 4 entries (index 0 plus three accounts), selecting the third
                // account gives selectedAccounts size 3 == 4 - 1, so index 0 is marked selected
                // again.
                if (inviteAdapter.selectedAccounts.size == inviteAdapter.accounts.size - 1)
                    inviteAdapter.accounts[0].isSelected = true

                inviteAdapter.accounts = inviteAdapter.accounts
            }

            else -> {
                // The preview is read from the ObjectRef's element at click time, not when the
                // listener was built.
                val previewJDO = target as Ref.ObjectRef<*>
                val holder = payload as FeedListAdapter.FeedViewHolder
                try {
                    val link = previewJDO.element as PreviewJDO

                    var url = link.url
                    if (url.startsWith("http")) {
                        url = link.url
                    } else {
                        url = "https://" + link.url
                    }

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)

                    holder.previewLayout.context.startActivity(intent)
                } catch (anf: ActivityNotFoundException) {
                    // If no app can handle the VIEW intent, the failure is only printed and the
                    // click has no visible effect.
                    anf.printStackTrace()
                }

            }
        }
    }

}
