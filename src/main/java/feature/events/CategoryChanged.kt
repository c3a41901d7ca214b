/*
 * Event that carries an optional category, which defaults to null.
 */
package feature.events

import app.Event
import ru.albetro.data.ZoonCategory

data class CategoryChanged(val category: ZoonCategory? = null) : Event()
