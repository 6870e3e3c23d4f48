/*
 * Lists accounts to choose from when inviting people by email. Each row shows the account number,
 * joined with its title when there is one, and a check box drawn from isSelected. The first
 * account is preselected at construction. Assigning a new accounts list fills selectedAccount from
 * that list when none is set, then redraws all rows. Each holder wires its container once to
 * ActionClickListener5 with code 2, this adapter and the holder.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import com.dalsanix.anywhereworks.`object`.AssetAccount

class InvitePeopleAccountAdapter(
    private val activity: InvitePeopleByEmailActivity,
    contacts: ArrayList<AssetAccount>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    var selectedAccounts : ArrayList<AssetAccount> = ArrayList()

    var selectedAccount: AssetAccount? = null

    /**
     * The first account is marked both here and on the object itself, so its row binds with a
     * checked box.
     */
    init {
        if(!contacts.isEmpty()){
            selectedAccount = contacts[0]
            selectedAccount?.isSelected = true

        }
    }

    /**
     * The setter assigns field before reading accounts, so accounts[0] is the new list's first
     * item; unlike init, it does not set isSelected on that item.
     */
    var accounts: ArrayList<AssetAccount> = contacts
        set(value){
            field = value
            if(selectedAccount == null && !value.isEmpty()){
                selectedAccount = accounts[0]
            }
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return accounts.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as InvitePeopleAccountViewHolder
        val account = accounts[position]

        var AccNo = account.accountNo
        // Long ivr numbers are cut by length % 10 leading characters, so 12 characters keep their
        // last 10; All Accounts is never cut.
        if(!AccNo.trim().equals("All Accounts",true) &&
            AccNo.length > 10 &&
            account.type.equals("ivr",true)){
            AccNo = AccNo.substring(AccNo.length % 10)
        }
        // The title is appended as "number - title" only when it is non-empty and not All
        // Accounts; otherwise the row shows just the number.
        if(account.title!=null && account.title.length > 0 && !account.title.equals("All Accounts",true)){
            viewHolder.nameView.text = "$AccNo - ${account.title}"
        } else {
            viewHolder.nameView.text = AccNo
        }

        if(account.isSelected){
            viewHolder.checkIcon.setImageResource(R.drawable.ic_check_box_green_36dp)
        } else {
            viewHolder.checkIcon.setImageResource(R.drawable.ic_check_box_black_no_36dp)
        }


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Inflates with the activity as context, without attaching to the parent.
        val view = LayoutInflater.from(activity).inflate(R.layout.invite_people_account_item,parent,false)
        return InvitePeopleAccountViewHolder(view)

    }

    inner class InvitePeopleAccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView
        val checkIcon: AppCompatImageView

        init {
            // Views and the listener are set up once per holder, not on every bind, so the
            // listener is tied to the holder rather than to a position.
            nameView = itemView.findViewById(R.id.name)
            val container = itemView.findViewById<LinearLayout>(R.id.container)
            container.setOnClickListener(ActionClickListener5(2,this@InvitePeopleAccountAdapter,this@InvitePeopleAccountViewHolder))
            checkIcon = itemView.findViewById(R.id.check_icon)
        }


    }



}
