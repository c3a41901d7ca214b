package kotlin.a0

/**
 * Maps each item lazily through transformer. Every iterator wraps a fresh source iterator, so the
 * item count and hasNext always match the source.
 */
class TransformingSequence<T, R>(private val sequence: Sequence<T>, private val transformer: (T) -> R) : Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val a = sequence.iterator()
        // The transformer runs once per next and never during hasNext.
        override fun next(): R {
            return transformer(a.next())
        }

        override fun hasNext(): Boolean {
            return a.hasNext()
        }
    }
}
