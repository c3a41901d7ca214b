/*
 * Loads one Organization: loadInfo puts the given id, which may be null, on the InfoRequest and
 * executes it.
 */
package feature.ui.fragment.impl.organization.tab

import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.organization.InfoRequest
import ru.albetro.data.organization.Organization

class OrganizationDescriptionModel : SingleLiveModelResponse<InfoRequest, Organization>() {

	override fun createRequest(): InfoRequest = InfoRequest(this)

	fun loadInfo(id: String?) {
		request.requestOrganizationId = id
		execute()
	}

}
