package io.lines

import java.io.BufferedReader

/**
 * Returns a sequence of lines
 * returned by the buffered reader's `readLine()` method.
 */
fun BufferedReader.lineSequence(): D5.e<String> =
    D5.a_2(LineSequence(this))
