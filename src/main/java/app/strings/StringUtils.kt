package app.strings

/**
 * Null-safe string comparisons: a null text equals nothing.
 */
object StringUtils {

    /** True when [text] equals [other], ignoring case when [ignoreCase] is set. */
    @JvmStatic
    fun equalsText(text: String?, other: String, ignoreCase: Boolean): Boolean =
        text != null && text.equals(other, ignoreCase)

    /** Same as [equalsText]. */
    @JvmStatic
    fun matchesText(text: String?, other: String, ignoreCase: Boolean): Boolean =
        equalsText(text, other, ignoreCase)
}
