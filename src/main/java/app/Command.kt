/*
 * Marks events of the command kind; adds nothing to Event.
 */
package app

abstract class Command : Event()
