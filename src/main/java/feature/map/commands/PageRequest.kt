/*
 * Keyed event that passes its key to KeyedEvent and carries an integer position.
 */
package feature.map.commands

import events.KeyedEvent

class PageRequest(key: String, val position: Int) : KeyedEvent(key)
