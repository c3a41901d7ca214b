/*
 * Data event with an optional open id and photo list, both defaulting to null.
 */
package feature.events

import app.Event
import ru.albetro.data.photo.ZoonPhoto

data class ViewPhoto(val openId: String? = null,
                     val list: ArrayList<ZoonPhoto>? = null) : Event()
