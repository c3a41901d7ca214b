/*
 * Event with no fields; receivers match it only by its class.
 */
package feature.events

import app.Event

class OpenInAppConfirmed : Event()
