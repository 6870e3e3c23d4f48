/*
 * Shows selectable accounts for InboundSearchActivity, each row with an account number, an
 * optional title and a check mark read from isSelected. The adapter does not change selection
 * itself. A row click goes through IndexClickListener with the position from bind time, and
 * selectPosition passes range-checked positions on to the activity's toggleAccountSelection. The
 * context and activity parameters have the same type; context is used for inflating and activity
 * for selection.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.InboundSearchActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.AssetAccount

class InboundAccountAdapter(
    private val context: InboundSearchActivity,
    private val accounts: ArrayList<AssetAccount>,
    private val activity: InboundSearchActivity
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int = accounts.size

    /**
     * Negative positions and positions above accounts.size are ignored, and all others are passed
     * on unchanged.
     */
    fun selectPosition(pos:Int){
        if(pos>= 0 && pos<=accounts.size)
            activity.toggleAccountSelection(pos)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       val accountViewHolder = holder as InboundAccountViewHolder
        val asset = accounts[position]
        var AccNo = asset.accountNo
        // Shortens only long ivr numbers that are not All Accounts; for example, 13 characters
        // drop 13 % 10 = 3 leading characters and keep the last 10.
        if(!AccNo.trim().equals("All Accounts",true) &&
            AccNo.length > 10 &&
            asset.type.equals("ivr", true)){
            AccNo = AccNo.substring(AccNo.length % 10)
        }
        accountViewHolder.accountNoView.text = AccNo
        // The title is hidden first and is shown only after the first row, so row 0 never shows a
        // title and a recycled row loses an old title.
        accountViewHolder.titleView.visibility = View.GONE
        if(position>0){
            // Blank titles and N/A, after trimming and in any case, count as missing.
            if(asset.title!=null &&
                !asset.title.trim().equals("", true) &&
                !asset.title.trim().equals("N/A",true))
            {
                accountViewHolder.titleView.visibility = View.VISIBLE
                accountViewHolder.titleView.text = asset.title
            } else {
                accountViewHolder.titleView.visibility = View.GONE
            }
        }

        if(asset.isSelected){
            accountViewHolder.checkIcon.setImageResource(R.drawable.ic_check_circle_black_24dp)
        } else {
            accountViewHolder.checkIcon.setImageResource(R.drawable.ic_not_selected_black_36dp)
        }

        // The listener gets the position at bind time and this adapter.
        accountViewHolder.container.setOnClickListener(IndexClickListener(position,this))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with the activity rather than the parent's context, and does not attach the
        // view, which RecyclerView requires.
        val view = LayoutInflater.from(context).inflate(R.layout.inbound_account_item,parent,false)
        return InboundAccountViewHolder(view)
    }




    class InboundAccountViewHolder(view: View): RecyclerView.ViewHolder(view){

        val container = view.findViewById<LinearLayout>(R.id.account_container)
        val accountNoView = view.findViewById<LatoTextView>(R.id.account_no)
        val titleView = view.findViewById<LatoTextView>(R.id.title)
        val checkIcon = view.findViewById<AppCompatImageView>(R.id.check_icon)

    }
}
