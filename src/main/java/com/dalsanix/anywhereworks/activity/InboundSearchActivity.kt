package com.dalsanix.anywhereworks.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fasterxml.jackson.core.type.TypeReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InboundSearchActivity : AppCompatActivity() {

    /**
     * Subclassing keeps List<String> visible to Jackson despite type erasure.
     */
    class StringListTypeReference : TypeReference<List<String>>()

    private fun fetchUserSearchedMessage(
        isLoadMore: Boolean
    ) {
        lifecycleScope.launch {
            // The keyboard is dismissed only for a fresh search.
            if (!isLoadMore) {
                hideKeyboard()
            }
            showSearchState(isLoadMore)

            // Load the interactions off the main thread
            val lInteractionList = withContext(Dispatchers.IO) {

                fetchInteractions()
            }

            showResultsHidden()

            // A null result skips onSearchResultsLoaded and hides the results.
            if (lInteractionList != null) {
                onSearchResultsLoaded(
                    lInteractionList,
                    isLoadMore
                )
            } else {
                hideResults()
            }
        }
    }
}
