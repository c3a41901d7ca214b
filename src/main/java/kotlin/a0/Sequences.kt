/*
 * Compiled into a JVM class named Sequences. One function turns an iterator into a single-use
 * sequence; the other wraps a sequence at most once in ConstrainedOnceSequence.
 */
@file:JvmName("Sequences")

package kotlin.a0

/**
 * The iterator is shared, so the sequence can be iterated only once.
 */
fun <T> Iterator<T>.asSequence(): Sequence<T> = object : Sequence<T> {
    // Always hands back the same iterator, so constrainOnce makes a second iteration throw instead
    // of returning an iterator that is already used up.
    override fun iterator(): Iterator<T> = this@asSequence
}.constrainOnce()

/**
 * Avoids wrapping a sequence twice.
 */
fun <T> Sequence<T>.constrainOnce(): Sequence<T> = if (this is ConstrainedOnceSequence<T>) this else ConstrainedOnceSequence(this)
