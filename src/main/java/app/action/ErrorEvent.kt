/*
 * Wraps a Throwable in an Event so an error travels like other events.
 */
package app.action

import app.Event

class ErrorEvent(val e: Throwable) : Event()
