/*
 * A mutable set that stores its elements as the keys of a MapBuilder and delegates size, lookup,
 * removal and iteration to it. build freezes the backing map, and the bulk operations call
 * checkIsMutable before they change anything.
 */
package app.persistent

import java.io.Serializable

public class PersistentSet<E>(private val backing: MapBuilder<E, *>) : AbstractMutableSet<E>(), Serializable {
    public override val size: Int
        get() = backing.size

    public constructor() : this(MapBuilder<E, Any?>())

    /**
     * A negative result from addKey reports that nothing was inserted, which gives false.
     */
    public override fun add(element: E): Boolean = backing.addKey(element) >= 0

    public override fun addAll(elements: Collection<E>): Boolean
    {
        // The check runs before the superclass loop, so it applies even when the collection is
        // empty.
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    public override fun clear()
    {
        backing.clear()
    }

    public override operator fun `contains`(element: E): Boolean = backing.containsKey(element)

    // Once frozen, an empty set is replaced by the shared EMPTY instance.
    @Suppress("UNCHECKED_CAST")
    public fun build(): PersistentSet<E>
    {
        backing.build()
        return if (size > 0) this else EMPTY as PersistentSet<E>
    }

    public override fun isEmpty(): Boolean = backing.isEmpty()

    public override operator fun iterator(): MutableIterator<E> = MapBuilder.KeysIterator(backing)

    public override fun remove(element: E): Boolean = backing.removeKey(element)

    public override fun removeAll(elements: Collection<E>): Boolean
    {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    public override fun retainAll(elements: Collection<E>): Boolean
    {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    public companion object
    {
        // The shared empty instance wraps MapBuilder.empty(), and build returns it for every empty
        // set.
        private val EMPTY: PersistentSet<Any?> = PersistentSet(MapBuilder.empty())
    }
}
