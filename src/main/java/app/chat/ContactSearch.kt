/*
 * Filters a contact list by a search string and delivers the matches through a callback. search
 * picks a path by list size: lists of up to 1000 contacts are filtered synchronously on the
 * calling thread. Larger lists are split into index ranges that filterRange scans concurrently on
 * the Default dispatcher, and the merged matches are returned on the Main dispatcher. filterRange
 * matches contact method values when ChatHelper.isNumeric accepts the search text, and names
 * otherwise.
 */
package app.chat

import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class ContactSearch {
    private val utils = ChatHelper()
    private val scope = CoroutineScope(Dispatchers.Default)
    private var contacts: ArrayList<EntityJDO> = ArrayList()

    /**
     * Receives the matches, on the caller's thread for small lists and on the Main dispatcher for
     * large ones.
     */
    fun interface SearchCallback {
        fun onResults(results: List<EntityJDO>)
    }

    // Matches contacts in list[start..end] either by contact method values or by name
    private fun filterRange(start: Int, end: Int, searchText: String, searchEmail: Boolean, list: ArrayList<EntityJDO>): ArrayList<EntityJDO> {
        val result = ArrayList<EntityJDO>()
        // Both bounds are inclusive, so an empty list passed as 0..-1 runs no iterations and
        // yields an empty result.
        for (i in start..end) {
            val item = list[i]
            // A numeric search against a contact with no contact methods falls through to name
            // matching instead of skipping that contact.
            if (searchEmail && item.contactMethods.isNotEmpty()) {
                for (cm in item.contactMethods) {
                    val email = cm.value
                    // Value matching is case-sensitive, and the break adds each contact at most
                    // once even if several of its values match.
                    if (email != null && email.contains(searchText, false)) {
                        result.add(item)
                        break
                    }
                }
            } else {
                // Name matching ignores case and the name's surrounding whitespace, but the search
                // text itself is not trimmed.
                val itemName = item.name.trim().lowercase(Locale.ROOT)
                val search = searchText.lowercase(Locale.ROOT)
                if (itemName.contains(search, false)) {
                    result.add(item)
                }
            }
        }
        return result
    }

    fun search(pSearchText: String, pContactList: ArrayList<EntityJDO>, callback: SearchCallback) {
        contacts = pContactList
        if (pContactList.size > 1000) {
            scope.launch {
                val startIndexes = ArrayList<Int>()
                val endIndexes = ArrayList<Int>()
                val resultsList = ArrayList<EntityJDO>()
                // This is ceiling division, so 1001 contacts give a chunk size of 101.
                val chunkSize = (pContactList.size + 9) / 10
                val searchText = pSearchText
                val isEmail = ChatHelper.isNumeric(searchText)

                // Split the list into ten index ranges that are searched in parallel
                var start = 0
                var end = chunkSize
                var isLast = false

                while (!isLast) {
                    // The final range is clamped to the last valid index, which ends the loop.
                    if (end >= pContactList.size) {
                        end = pContactList.size - 1
                        isLast = true
                    }
                    startIndexes.add(start)
                    endIndexes.add(end)
                    if (!isLast) {
                        // Each range starts just after the previous end, so 1001 contacts give
                        // ranges 0..101, 102..202, and so on up to 909..1000.
                        start = end + 1
                        end += chunkSize
                    }
                }
                val startTime = System.currentTimeMillis()

                val ch0 = async { filterRange(startIndexes[0], endIndexes[0], searchText, isEmail, pContactList) }
                val ch1 = async { filterRange(startIndexes[1], endIndexes[1], searchText, isEmail, pContactList) }
                val ch2 = async { filterRange(startIndexes[2], endIndexes[2], searchText, isEmail, pContactList) }
                val ch3 = async { filterRange(startIndexes[3], endIndexes[3], searchText, isEmail, pContactList) }
                val ch4 = async { filterRange(startIndexes[4], endIndexes[4], searchText, isEmail, pContactList) }
                val ch5 = async { filterRange(startIndexes[5], endIndexes[5], searchText, isEmail, pContactList) }
                val ch6 = async { filterRange(startIndexes[6], endIndexes[6], searchText, isEmail, pContactList) }
                val ch7 = async { filterRange(startIndexes[7], endIndexes[7], searchText, isEmail, pContactList) }
                val ch8 = async { filterRange(startIndexes[8], endIndexes[8], searchText, isEmail, pContactList) }
                val ch9 = async { filterRange(startIndexes[9], endIndexes[9], searchText, isEmail, pContactList) }

                resultsList.clear()
                // Awaiting the ranges in index order keeps the matches in the original list order.
                resultsList.addAll(ch0.await())
                resultsList.addAll(ch1.await())
                resultsList.addAll(ch2.await())
                resultsList.addAll(ch3.await())
                resultsList.addAll(ch4.await())
                resultsList.addAll(ch5.await())
                resultsList.addAll(ch6.await())
                resultsList.addAll(ch7.await())
                resultsList.addAll(ch8.await())
                resultsList.addAll(ch9.await())
                val elapsed = System.currentTimeMillis() - startTime

                // The callback is delivered on the Main dispatcher rather than on the background
                // thread that computed the results.
                withContext(Dispatchers.Main) {
                    callback.onResults(resultsList)
                }
            }
        } else {
            // Lists of 1000 or fewer contacts are filtered inline, so the callback runs before
            // search returns.
            val results = filterRange(0, pContactList.size - 1, pSearchText, ChatHelper.isNumeric(pSearchText), pContactList)
            callback.onResults(results)
        }
    }
}
