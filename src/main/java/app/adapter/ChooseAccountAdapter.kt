/*
 * Shows asset accounts as rows for ChooseAssetAccountActivity. onCreateViewHolder inflates a
 * ChooseAccountItemBinding and wraps it in the inner holder, and onBindViewHolder casts each
 * holder back to that type and passes it the account at that position. The holder fills in the
 * title, a possibly shortened account number and a type icon. It also attaches a click listener
 * that carries this adapter and the bound account.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ChooseAccountItemBinding
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ChooseAssetAccountActivity
import com.dalsanix.anywhereworks.`object`.AssetAccount

class ChooseAccountAdapter(
    private val activity: ChooseAssetAccountActivity,
    private val accounts: List<AssetAccount>
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = accounts.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val accountViewHolder = holder as ChooseAccountViewHolder
        accountViewHolder.bind(accounts[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ChooseAccountItemBinding.inflate(LayoutInflater.from(parent.context), parent)
        return ChooseAccountViewHolder(binding)
    }

    /**
     * Exposes the owning activity as a plain Context.
     */
    val context: Context get() = activity

    inner class ChooseAccountViewHolder(
        private val binding: ChooseAccountItemBinding
    ): RecyclerView.ViewHolder(binding.root){
        fun bind(assetAccount: AssetAccount){
            // A null or empty title falls back to a fixed label; a title of only spaces is not
            // equal to the empty string, so it is shown as it is.
            if(assetAccount.title!=null && !assetAccount.title.equals("", true)){
                binding.titleView.text = assetAccount.title
            } else{
                binding.titleView.text = "No Account name"
            }
            var accountNo = assetAccount.accountNo

            val accountNoView = binding.accountNoView
            val typeIcon = binding.typeIcon

            // Only long ivr numbers are cut, and never the All Accounts entry; the cut drops
            // length % 10 leading characters, so a 12-character number drops 2 and shows its last
            // 10.
            if(!accountNo.trim().equals("All Accounts",true) &&
                accountNo.length > 10 &&
                assetAccount.type.equals("ivr",true)){
                accountNo = accountNo.substring(accountNo.length % 10)
            }
            accountNoView.text = accountNo
            // The listener is rebuilt on every bind, so a recycled row carries its current
            // account, with the code 1.
            binding.root.setOnClickListener(ActionClickListener(1,this@ChooseAccountAdapter,assetAccount))
            // Only the eightX type, matched in any letter case, gets its own icon; every other
            // type gets the call pickup icon.
            if(assetAccount.type.equals("eightX", true)){
                typeIcon.setImageResource(R.drawable.eightx_icon)
            } else {
                typeIcon.setImageResource(R.drawable.call_pickup_busy_white_24dp)
            }
        }
    }
}
