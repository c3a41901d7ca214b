/*
 * Event with no fields, declared open so other events can extend it.
 */
package feature.events

import app.Event

open class SignalEvent : Event()
