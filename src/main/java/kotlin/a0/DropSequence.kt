/*
 * Skips count items lazily inside each iterator. A further drop through a() is added to count, so
 * chained drops do not nest wrappers.
 */
package kotlin.a0

/**
 * A sequence that skips the first [count] elements of [sequence].
 */
class DropSequence<T>(private val sequence: Sequence<T>, private val count: Int) : Sequence<T>, DroppableSequence<T> {
    init {
        // A negative count throws IllegalArgumentException.
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    /**
     * Drops merge into one wrapper: dropping 2 and then 3 gives a single drop of 5.
     */
    override fun a(n: Int): Sequence<T> {
        val shifted = count + n
        // A negative sum means count + n overflowed Int, so this nests the wrappers instead of
        // adding.
        return if (shifted < 0)
            // Example: count Int.MAX_VALUE and n 1 add up to a negative number, so this wraps
            // itself again rather than storing an overflowed count.
            DropSequence(this, n)
        else
            DropSequence(sequence, shifted)
    }

    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            val a = sequence.iterator()
            /**
             * Each iterator has its own counter, so every iteration skips count items again.
             */
            var b = count

            /**
             * Skipping is lazy and happens once, on the first hasNext or next.
             */
            private fun a() {
                // A source shorter than count just ends up empty.
                while (b > 0 && a.hasNext()) {
                    a.next()
                    b--
                }
            }

            override fun next(): T {
                a()
                return a.next()
            }

            override fun hasNext(): Boolean {
                a()
                return a.hasNext()
            }
        }
    }
}
