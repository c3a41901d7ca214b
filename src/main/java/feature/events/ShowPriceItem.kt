/*
 * Data event with a header category and a category id, both non-null.
 */
package feature.events

import app.Event

data class ShowPriceItem(val headerCategory: String, val catId: String) : Event()
