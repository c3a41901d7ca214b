/*
 * A result event that keeps a reference to the list of place id strings it was given.
 */
package app.error

import events.ResultEvent
import java.util.ArrayList

class PlaceIds(
    val placeIds: ArrayList<String>
) : ResultEvent()
