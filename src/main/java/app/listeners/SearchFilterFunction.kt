/*
 * Serves as a one-argument function whose behaviour depends on kind: kind 0 tests string equality
 * against target, and any other kind renders an element for a collection's text.
 */
package app.listeners

import app.functions.UnaryFunction

class SearchFilterFunction(
    val target: Any?,
    val kind: Int
) : UnaryFunction<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val searched = target as String
                (p1 as String).contentEquals(searched)
            }
            // a collection printing itself shows a placeholder instead of recursing
            else -> if (p1 === (target as AbstractCollection<*>?)) "(this Collection)" else p1.toString()
        }
    }
}
