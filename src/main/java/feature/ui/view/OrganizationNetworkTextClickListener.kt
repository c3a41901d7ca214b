package feature.ui.view

import android.view.View
import app.BundleSerializable
import feature.navigation.CardNetworkScreen
import ru.albetro.data.ZoonCity
import ru.albetro.data.organization.Organization

internal class OrganizationNetworkTextClickListener(private val organization: Organization, private val city: ZoonCity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Navigates with no extra bundle arguments. bind only attaches this listener when network
        // is non-null.
        val serializable = emptyArray<BundleSerializable>()
        CardNetworkScreen(organization.network!!.id, city, *serializable).execute()
    }
}
