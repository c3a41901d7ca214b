/*
 * Marks events of the action kind; adds nothing to Event.
 */
package app

abstract class Action : Event()
