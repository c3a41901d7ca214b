/*
 * Opens the network screen for the organization's network id and stored city. network must be
 * non-null at click time, which OrganizationNetworkText ensures by attaching this listener only
 * when a network exists.
 */
package feature.ui.view

import android.view.View
import feature.navigation.CardNetworkScreen
import ru.albetro.data.ZoonCity
import ru.albetro.data.organization.Organization

internal class OrganizationNetworkTextClickListener(private val organization: Organization, private val city: ZoonCity) : View.OnClickListener {
    override fun onClick(v: View?) {
        CardNetworkScreen(organization.network!!.id, city).execute()
    }
}
