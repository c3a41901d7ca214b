/*
 * Data event pairing a place id with an action payload, compared by value.
 */
package feature.events

import app.Event
import ru.albetro.data.action.OrganizationActionImpl

data class OrganizationActionProcessing(val placeId: String, val data: OrganizationActionImpl) : Event()
