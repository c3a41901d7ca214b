/*
 * The first iterator call takes the sequence out of the atomic reference, and any later call finds
 * null and throws IllegalStateException.
 */
package kotlin.a0

import java.util.concurrent.atomic.AtomicReference

/**
 * A sequence whose iterator can be obtained only once.
 */
class ConstrainedOnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    /**
     * Holds the wrapped sequence until its one use, then null.
     */
    private val a = AtomicReference<Sequence<T>?>(sequence)

    override fun iterator(): Iterator<T> {
        // getAndSet makes the single use atomic, so a second call throws even from another thread.
        val sequence = a.getAndSet(null)
                ?: throw IllegalStateException("This sequence can be consumed only once.")

        return sequence.iterator()
    }
}
