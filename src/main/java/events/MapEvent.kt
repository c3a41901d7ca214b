/*
 * Common base that listeners can match on; adds nothing to Event.
 */
package events

import app.Event

abstract class MapEvent : Event()
