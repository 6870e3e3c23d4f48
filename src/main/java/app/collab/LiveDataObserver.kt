package app.collab

import androidx.lifecycle.Observer
import app.listeners.ResultFunction

/**
 * The observer that will listen for changes in a LiveData.
 */
class LiveDataObserver(private val function: ResultFunction) : Observer<Any?> {
    /**
     * Every emitted value, including null, goes to the function unchanged.
     */
    override fun onChanged(t: Any?) {
        function.invoke(t)
    }
}
