package filters

/**
 * The queryType sent with a customer search: 1 searches by name (text input), 2 by phone number
 * (numeric input). Any other type searches every field.
 */
object SearchFilter {
    @JvmStatic
    fun forType(type: Int): String {
        return when (type) {
            1 -> "NAME"
            2 -> "PHONE"
            else -> "ALL"
        }
    }
}
