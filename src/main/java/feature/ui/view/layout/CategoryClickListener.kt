/*
 * A tap sends an analytics event with the category id and the fixed type "popular", then posts a
 * CategoryChanged event carrying that category.
 */
package feature.ui.view.layout

import android.view.View

import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.events.CategoryChanged

import ru.albetro.data.ZoonCategory

class CategoryClickListener(private val cat: ZoonCategory) : View.OnClickListener {
    override fun onClick(v: View) {
        EventTracker(AnalyticsEvent.cat_did_tap_category).apply {
            addParam("id", cat.id)
            addParam("type", "popular")
            send()
        }

        CategoryChanged(cat).post()
    }
}
