/*
 * Event with no fields; only its class distinguishes it from others.
 */
package feature.events

import app.Event

class PingEvent : Event()
