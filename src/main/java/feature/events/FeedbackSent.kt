/*
 * Event with no fields; receivers recognise it only by its class.
 */
package feature.events

import app.Event

class FeedbackSent : Event()
