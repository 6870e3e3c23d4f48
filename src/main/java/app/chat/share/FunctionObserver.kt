/*
 * Adapts a lambda to a LiveData Observer that passes on each value, taking equals and hashCode
 * from the wrapped function so that two wrappers of the same lambda compare equal.
 */
package app.chat.share

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer for the `Function` type.
 */
private class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
   override fun onChanged(value: Any?) {
      function.invoke(value)
   }

   override fun getFunctionDelegate(): Function<*> = function

   override fun equals(other: Any?): Boolean {
      if (other is Observer<*> && other is FunctionAdapter) {
         return function == other.getFunctionDelegate()
      }
      return false
   }

   override fun hashCode(): Int {
      return function.hashCode()
   }
}
