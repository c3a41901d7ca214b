/*
 * Request whose construction clears stored place data, so merely building one wipes that data.
 */
package feature.events

import app.Request
import feature.db.DatabaseManager

class DatabaseInitEvent : Request() {
    init {
        DatabaseManager.PlaceRepository.clearPlaceData()
    }
}
