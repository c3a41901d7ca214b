/*
 * Adds an optional URL and an action list to the common organization fields.
 */
package ru.albetro.data.base

import ru.albetro.data.action.OrganizationActionImpl

interface OrganizationWithActions : OrganizationInfo {

	val url: String?
	val actions: ArrayList<OrganizationActionImpl>

}
