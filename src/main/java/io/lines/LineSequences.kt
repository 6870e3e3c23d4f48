package io.lines

import java.io.BufferedReader

/**
 * Returns a sequence of lines
 * returned by the buffered reader's `readLine()` method.
 */
fun BufferedReader.lineSequence(): Sequence<String> =
    LineSequence(this).constrainOnce()
