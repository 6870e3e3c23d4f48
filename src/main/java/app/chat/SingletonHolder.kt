/*
 * Builds one instance of T lazily on the first get call, using double-checked locking on a
 * volatile field so concurrent callers still create only one. Later calls return the cached
 * instance, and the creator is then dropped.
 */
package app.chat

import android.content.Context

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
private var creator: ((@UnsafeVariance A) -> @UnsafeVariance T)?
    @Volatile private var instance: T? = null

    fun get(context: Context): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                @Suppress("UNCHECKED_CAST")
                val created: T = creator!!.invoke(context as A)
                instance = created
                creator = null
                created
            }
        }
    }

    init {
        this.creator = creator
    }
}
