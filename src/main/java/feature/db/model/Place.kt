/*
 * Stores a place as a Room entity and also serves as an OrganizationWithActions. actions and
 * searchCategories are @Ignore, so they are not stored, and a Place read from the table has both
 * lists at their defaults. lastTimeUpdate defaults to the time the object is built. Places come
 * either from the primary constructor or from OrganizationDetails, and categories are added
 * afterwards with addSearchCategory.
 */
package feature.db.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng
import ru.albetro.data.ZoonCategory
import ru.albetro.data.action.OrganizationActionImpl
import ru.albetro.data.base.OrganizationWithActions
import ru.albetro.data.organization.OrganizationDetails

/**
 * Several columns are named differently from their properties: mainPhoto, placeMark, geo, workhours
 * and myMark hold phone, rating, location, url and reviewCount. SQL must use the column names.
 */
@Entity(tableName = "places")
data class Place(
        @PrimaryKey(autoGenerate = false) override val id: String = "",
        override val name: String = "",
        override val address: String? = null,
        @ColumnInfo(name = "mainPhoto") override val phone: String? = null,
        @ColumnInfo(name = "placeMark") override val rating: Float = 0f,
        @ColumnInfo(name = "geo") override val location: LatLng? = null,
        @ColumnInfo(name = "workhours") override val url: String? = null,
        @ColumnInfo(name = "myMark") override val reviewCount: Int = 0,
        @Ignore override val actions: ArrayList<OrganizationActionImpl> = ArrayList(),
        @Ignore val searchCategories: ArrayList<ZoonCategory> = ArrayList(),
        val lastTimeUpdate: Long = System.currentTimeMillis()

) : OrganizationWithActions {

    /**
     * Copies every mapped field and the actions. searchCategories starts empty and lastTimeUpdate
     * is set to now.
     */
    constructor(place: OrganizationDetails) :
            this(id = place.id, name = place.name,
                    address = place.address,
                    phone = place.phone,
                    rating = place.rating,
                    location = place.location,
                    url = place.url,
                    reviewCount = place.reviewCount,
                    actions = place.actions
            )

    /**
     * Changes the list held by this instance and returns the same object so calls can chain. As a
     * data class, its equals and hashCode change with the list.
     */
    fun addSearchCategory(cat : ZoonCategory):Place {
        searchCategories.add(cat)
        return this
    }
}
