/*
 * DropSequence implements a(n) by returning one drop of count plus n.
 */
package kotlin.a0

/**
 * A sequence that can fold a further drop into itself instead of wrapping again.
 */
interface DroppableSequence<T> : Sequence<T> {
    fun a(n: Int): Sequence<T>
}
