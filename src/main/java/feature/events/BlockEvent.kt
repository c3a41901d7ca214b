/*
 * Open event that carries a block name string; subclasses fix the name.
 */
package feature.events

import app.Event

open class BlockEvent(val block: String) : Event()
