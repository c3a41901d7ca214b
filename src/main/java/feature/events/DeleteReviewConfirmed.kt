/*
 * Event with no fields; only its class identifies it to receivers.
 */
package feature.events

import app.Event

class DeleteReviewConfirmed : Event()
