package concurrency

/**
 * A named unique value. States are told apart by identity, and the name only shows in toString,
 * e.g. "<STATE_REG>".
 */
class Marker(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
