/*
 * A click handler that opens the card screen for a fixed organization, passing its id through
 * PlaceIdParser with the city and category it was built with. The clicked view is ignored.
 */
package feature.ui.view

import android.view.View
import feature.navigation.CardOrganizationScreen
import feature.ui.activity.filter.PlaceIdParser
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity
import ru.albetro.data.organization.OrganizationBrief

internal class OrganizationMallTextClickListener(private val organization: OrganizationBrief, private val city: ZoonCity, private val category: ZoonCategory) : View.OnClickListener {
    public override fun onClick(v: View?) {
        CardOrganizationScreen(PlaceIdParser(organization.id), city, category).execute()
    }
}
