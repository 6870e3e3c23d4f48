/*
 * Wraps a BufferedReader as a lazy sequence of its lines. Each iterator reads one line ahead in
 * hasNext and hands that line out in next. Once readLine returns null, the done flag stops any
 * further reads.
 */
package io.lines

import java.io.BufferedReader

/**
 * Sequence of the lines read from [reader] with `readLine()`.
 */
internal class LineSequence(
    private val reader: BufferedReader
) : Sequence<String> {
    override fun iterator(): Iterator<String> = object : Iterator<String> {
        private var nextValue: String? = null
        private var done = false

        override fun hasNext(): Boolean {
            if (nextValue == null && ! done) {
                nextValue = reader.readLine()
                if (nextValue == null) done = true
            }
            return nextValue != null
        }

        override fun next(): String {
            if (! hasNext()) {
                throw NoSuchElementException()
            }
            val answer = nextValue
            nextValue = null

            return answer !!
        }
    }
}
