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
 * Several columns are named differently from their properties: url, rating, location, phone and
 * reviewCount hold mainPhoto, placeMark, geo, workhours and myMark. SQL must use the column names.
 */
@Entity(tableName = "places")
data class Place(
        @PrimaryKey(autoGenerate = false) override val id: String = "",
        override val name: String = "",
        override val address: String? = null,
        @ColumnInfo(name = "url") override val mainPhoto: String? = null,
        @ColumnInfo(name = "rating") override val placeMark: Float = 0f,
        @ColumnInfo(name = "location") override val geo: LatLng? = null,
        @ColumnInfo(name = "phone") override val workhours: String? = null,
        @ColumnInfo(name = "reviewCount") override val myMark: Int = 0,
        @Ignore override val actions: ArrayList<OrganizationActionImpl> = ArrayList(),
        @Ignore val searchCategories: ArrayList<ZoonCategory> = ArrayList(),
        val lastTimeUpdate: Long = System.currentTimeMillis()

) : OrganizationWithActions {

    /**
     * searchCategories starts empty, and lastTimeUpdate is set to the construction time.
     */
    constructor(place: OrganizationDetails) :
            this(id = place.id, name = place.name,
                    address = place.address,
                    mainPhoto = place.mainPhoto,
                    placeMark = place.placeMark,
                    geo = place.geo,
                    workhours = place.workhours,
                    myMark = place.myMark,
                    actions = place.actions
            )

    /**
     * Mutates this instance and returns it for chaining.
     */
    fun addSearchCategory(cat : ZoonCategory):Place {
        searchCategories.add(cat)
        return this
    }
}
