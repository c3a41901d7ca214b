/*
 * City with an id, a name and coordinates, stored in Bundles as a Parcelable and restorable from
 * the last saved preferences. The JSON constructor reads coordinates from a lon-first array. Two
 * cities count as the same when their ids are equal, whether compared with another city or with
 * the current id in CityStore.
 */
package ru.albetro.data

import android.os.Bundle
import android.os.Parcelable
import app.location.CityStore
import app.location.PrefKey
import storage.prefs.local.PrefStore
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import kotlinx.parcelize.Parcelize
import app.BundleSerializable

@Parcelize
data class ZoonCity(val id: String? = null, val name: String = "", var geoLat: Double = 0.0, var geoLon: Double = 0.0): Parcelable, BundleSerializable {
    val latLng: LatLng
        get() = LatLng(geoLat, geoLon)

    constructor(block: JsonObject): this(
            id = block.getAsJsonPrimitive("id").asString,
            name = block.getAsJsonPrimitive("name").asString) {

        // The array is [lon, lat]: [30.0, 50.0] gives geoLat 50.0 and geoLon 30.0.
        block.getAsJsonArray("lonlat").also {
            geoLat = it[1].asDouble
            geoLon = it[0].asDouble
        }
    }

    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle ?: Bundle()).apply {
            // The whole object goes under one key, so load gets back every field, coordinates
            // included.
            putParcelable(ZOON_CITY_BUNDLE_KEY, this@ZoonCity)
        }
    }

    /**
     * The last bundle holding a city counts; null bundles and bundles without the key are skipped,
     * and this is the fallback.
     */
    override fun load(vararg bundle: Bundle?): ZoonCity {
        var city: ZoonCity? = null
        for (b in bundle) {
            city = b?.getParcelable(ZOON_CITY_BUNDLE_KEY) ?: city
        }
        return city ?: this
    }

    /**
     * Two null ids match each other.
     */
    private fun matchesId(otherId: String?) = id == otherId

    fun isSameCity(city: ZoonCity) = matchesId(city.id)

    fun isCurrentCity() = matchesId(CityStore.cityId)

    companion object {
        private const val ZOON_CITY_BUNDLE_KEY = "ZoonCity.ObjectKey"

        // The coordinate prefs are cast to Number, so any numeric type is accepted; a non-number
        // throws ClassCastException.
        fun loadLastCity() = ZoonCity(
                id = PrefStore.get(PrefKey.LastCityId),
                name = PrefStore.get(PrefKey.LastCityName),
                geoLat = (PrefStore.get(PrefKey.LastCityGeoLat) as Number).toDouble(),
                geoLon = (PrefStore.get(PrefKey.LastCityGeoLon) as Number).toDouble())

        fun removeFromBundle(bundle: Bundle) {
            bundle.remove(ZOON_CITY_BUNDLE_KEY)
        }
    }
}
