/*
 * The iterator looks ahead by one item. a() walks the source until an item matches, stores it in c
 * and sets state 1, or sets state 0 once the source is exhausted. next and hasNext call a() only
 * while the state is unknown, so the predicate runs once for each source item.
 */
package kotlin.a0

/**
 * A sequence that returns the values of [sequence] whose [predicate] result equals [b].
 */
class FilteringSequence<T>(
    private val sequence: Sequence<T>,
    private val b: Boolean,
    private val predicate: (T) -> Boolean
) : Sequence<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val a = sequence.iterator()
        // This b is the iterator state and shadows the class flag b that selects the matches.
        var b: Int = -1 // -1 for unknown, 0 for done, 1 for an item waiting in c
        // Meaningful only while the state is 1.
        var c: T? = null

        private fun a() {
            while (a.hasNext()) {
                val item = a.next()
                // When the class flag is false, the sequence yields the items the predicate
                // rejects.
                if (predicate(item) == this@FilteringSequence.b) {
                    c = item
                    b = 1
                    return
                }
            }
            // Once set, the done state stays, so later calls throw or return false without
            // touching the source.
            b = 0
        }

        override fun next(): T {
            if (b == -1)
                a()
            if (b == 0)
                throw NoSuchElementException()
            // The state, not c, marks whether an item waits, so a matching null item is still
            // returned as null.
            @Suppress("UNCHECKED_CAST")
            val result = c as T

            // Drops the reference to the item and returns to the unknown state, so the next call
            // searches again.
            c = null
            b = -1
            return result
        }

        // Repeated hasNext calls do not advance, because a found item stays in c.
        override fun hasNext(): Boolean {
            if (b == -1)
                a()
            return b == 1
        }
    }
}
