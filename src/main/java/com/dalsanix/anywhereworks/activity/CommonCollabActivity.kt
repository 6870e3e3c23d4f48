/*
 * Shows the collaborations between the user and one entity, and opens a chat for a tapped item.
 * onCreate reads the entity from the intent and asks CommonCollabViewModel to load the list, using
 * the stored "id" preference and that entity's ID, then observes collabListView. Each emission
 * goes to updateEntities. That method appends to entities, builds the adapter on first use and
 * switches between the list and an empty-state title. Taps come back through the adapter's
 * callback to openChat, which indexes the same entities list.
 */
package com.dalsanix.anywhereworks.activity

import adapter.ItemListAdapter
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.chat.PreferenceStore
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import app.binding.ListHeaderBinding
import app.listeners.ActivityClickRouter
import app.viewmodel.CommonCollabViewModel
import java.util.ArrayList

class CommonCollabActivity : AppCompatActivity() {
    companion object {
        const val NO_ENTITY = 0
    }
    lateinit var mContext: CommonCollabActivity
    lateinit var mBinding: ListHeaderBinding
    /**
     * Grows with each emission and is never cleared; openChat uses adapter positions to index into
     * it.
     */
    private var entities = arrayListOf<EntityJDO>()
    private var adapter: ItemListAdapter? = null
    lateinit var mViewModel: CommonCollabViewModel
    lateinit var mPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = DataBindingUtil.setContentView(this, R.layout.list_header)
        mContext = this@CommonCollabActivity
        mPreferences = PreferenceStore(this).preferences
        mViewModel = ViewModelProvider(this).get(CommonCollabViewModel::class.java)
        mBinding.iconView.setOnClickListener(ActivityClickRouter(this, 4))
        val bd = intent.extras
        var entity: EntityJDO? = null

        // When bundle_detail is present it must hold an entity_jdo parcelable, or the !! throws.
        // Without bundle_detail, entity stays null.
        if (bd != null && intent.hasExtra("bundle_detail")) {
            entity = intent.getBundleExtra("bundle_detail")!!.getParcelable<EntityJDO>("entity_jdo")!!
        }

        // The default is the empty string, so id is non-null here unless a null was stored.
        val id = mPreferences.getString("id", "")
        id?.apply {
            // Uses the entity read from the intent. Without it nothing is loaded.
            entity?.let { mViewModel.loadCollabList(this, it.getID()) }
        }

        mBinding.subtitleText.text = "Between you and ${entity?.getName()}"
        mViewModel.collabListView.observe(this) { updateEntities(it) }
    }

    fun updateEntities(items: ArrayList<EntityJDO>) {
        // Items are appended rather than replacing earlier ones. After emissions of 3 and then 0
        // items the list still holds 3, so it stays visible.
        entities.addAll(items)
        entities.apply {
            try {
                adapter?.let {
                    it.notifyDataSetChanged()
                } ?: run {
                    // First call only: the adapter is built on this entities list, with openChat
                    // as the tap callback.
                    adapter = ItemListAdapter(mContext, this) { position ->
                        openChat(position)
                    }
                    mBinding.recyclerView.layoutManager = LinearLayoutManager(mContext)
                    mBinding.recyclerView.adapter = adapter
                }
                // Checks the accumulated size, not the size of this emission.
                if (this.size > 0) {
                    mBinding.subtitleText.visibility = View.VISIBLE
                    mBinding.recyclerView.visibility = View.VISIBLE
                    mBinding.titleText.visibility = View.GONE
                } else {
                    mBinding.subtitleText.visibility = View.GONE
                    mBinding.recyclerView.visibility = View.GONE
                    mBinding.titleText.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // Any exception during the update is printed and not rethrown.
                e.printStackTrace()
            }

        }
    }

    fun openChat(position: Int) {
        // A position outside entities throws IndexOutOfBoundsException.
        val entity = entities[position]
        // The transition is set after startActivity. "source_activity" names the caller for
        // ChatActivity.
        startActivity(Intent(mContext, ChatActivity::class.java)
                .putExtra("entity", entity)
                .putExtra("source_activity", "ConnectFragmentNew")
        )
        overridePendingTransition(R.anim.trans_right_in_new, R.anim.trans_left_out_new)
    }

}
