/*
 * One row of getHistoryItems, with the place and comment columns filled into embedded objects.
 */
package feature.db.history

import androidx.room.Embedded
import feature.db.model.Place

class HistoryItem {

   @Embedded
   var view: Place? = null

    @Embedded
    var comment: HistoryComment? = null

}
