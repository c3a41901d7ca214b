/*
 * An event wrapping an optional boolean, where isTrue reads null as false.
 */
package app.error

import app.Event

class NullableFlag(
    private val value: Boolean? = null
) : Event() {
    val isTrue: Boolean
        get() = value ?: false

    val isNull: Boolean
        get() = value == null
}
