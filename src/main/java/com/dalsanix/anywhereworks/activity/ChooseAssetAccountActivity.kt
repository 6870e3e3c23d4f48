/*
 * Lists asset accounts in a vertical recycler view. onCreate binds the layout through data
 * binding, gets an AssetAccountViewModel scoped to this activity and observes its accounts through
 * an ObserverAdapter. It also sets a click router on the icon view. showAccounts puts each list on
 * screen through a ChooseAccountAdapter.
 */
package com.dalsanix.anywhereworks.activity

import app.adapter.ChooseAccountAdapter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.R
import app.binding.RecyclerImageBinding
import app.listeners.ActivityClickListener
import app.listeners.ObserverAdapter
import app.viewmodel.AssetAccountViewModel
import com.dalsanix.anywhereworks.`object`.AssetAccount

class ChooseAssetAccountActivity : AppCompatActivity() {
    companion object {
        const val DEFAULT_POSITION = 0
    }

    private lateinit var mActivityBinding: RecyclerImageBinding
    /**
     * Null until the first showAccounts call. That call also sets the layout manager, which later
     * calls keep.
     */
    private var adapter: ChooseAccountAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mActivityBinding = DataBindingUtil.setContentView(this, R.layout.recycler_image)

        // ViewModelProvider returns the same view model instance across configuration changes for
        // as long as this activity's scope lives.
        val mViewModel = ViewModelProvider(this).get(AssetAccountViewModel::class.java)
        mViewModel.accounts.observe(this, ObserverAdapter(this, 0))
        mActivityBinding.iconView.setOnClickListener(ActivityClickListener(this, 2))
    }

    /**
     * The adapter and layout manager are created on the first call. Later calls set a new
     * adapter holding the new list on the existing recycler view.
     */
    fun showAccounts(pAccountList: List<AssetAccount>) {
        if (adapter == null) {
            adapter = ChooseAccountAdapter(this, pAccountList)
            mActivityBinding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            mActivityBinding.recyclerView.adapter = adapter
        } else {
            // A fresh adapter is built for every list, so the recycler view binds all of its rows
            // again.
            adapter = ChooseAccountAdapter(this, pAccountList)
            mActivityBinding.recyclerView.adapter = adapter
        }
    }
}
