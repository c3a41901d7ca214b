package ru.albetro.data.base

import com.google.android.gms.maps.model.LatLng

/**
 * Common read-only organization fields; address, phone and location may be absent.
 */
interface OrganizationInfo {

	val id: String
	val name: String
	val rating: Float
	val reviewCount: Int
	val address: String?
	val phone: String?
	val location: LatLng?

}
