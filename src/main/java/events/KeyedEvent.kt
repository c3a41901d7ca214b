package events

import app.Event

/**
 * An event that names what it is about by a key.
 */
abstract class KeyedEvent(val key: String) : Event()
