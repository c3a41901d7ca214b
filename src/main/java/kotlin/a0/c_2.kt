package kotlin.a0

/**
 * A sequence that can fold a further drop into itself instead of wrapping again.
 */
interface c_2<T> : Sequence<T> {
    fun a(n: Int): Sequence<T>
}
