/*
 * A signal event subclass that declares no fields or behavior.
 */
package app.error

import feature.events.SignalEvent

class ServiceError : SignalEvent()
