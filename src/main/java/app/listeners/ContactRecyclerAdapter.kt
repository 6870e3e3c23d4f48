/*
 * Adds no behaviour of its own: it builds a RecyclerTouchListener from the given context, recycler
 * view and item callback.
 */
package app.listeners

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import recycler.ImageItemCallback
import recycler.RecyclerTouchListener

    class ContactRecyclerAdapter(
            context: Context,
            recyclerView: RecyclerView,
            listener: ImageItemCallback,
    ) : RecyclerTouchListener(context, recyclerView, listener)
