/*
 * Event with no fields; only its type tells it apart from others.
 */
package feature.events

import app.Event

class FlushEvent : Event()
