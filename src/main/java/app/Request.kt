/*
 * Marks events of the request kind; adds nothing to Event.
 */
package app

abstract class Request : Event()
