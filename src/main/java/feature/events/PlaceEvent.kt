/*
 * Event whose only payload is a place id string.
 */
package feature.events

import app.Event

class PlaceEvent(val placeId: String): Event()
