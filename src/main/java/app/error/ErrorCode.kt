/*
 * An event holding one integer code; LocationThread sends it with the Play services status.
 */
package app.error

import app.Event

class ErrorCode(
    val code: Int
) : Event()
