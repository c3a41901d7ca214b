package app.error

import events.Event

/**
 * Carries the non-zero code from the availability check in LocationThread.
 */
class ErrorCode(
    val code: Int
) : Event()
