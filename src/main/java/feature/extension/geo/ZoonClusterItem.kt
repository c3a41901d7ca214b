/*
 * Holds one clusterable map point: an id, an open flag and a LatLng position. The item is
 * parcelled field by field, with writeToParcel and the Parcel constructor using the same order: id
 * string, open as 1 or 0, then position. Title and snippet are always null. The companion provides
 * the Parcelable CREATOR and a helper that reports whether any item in a cluster is open.
 */
package feature.extension.geo

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import ru.albetro.api.UnknownParcelable

/**
 * Item for map organization list.
 */
open class ZoonClusterItem: UnknownParcelable, ClusterItem {

    private val itemId: String
    private val open: Boolean

    val id: String get() = itemId

    val isOpen get() = open

    /**
     * True for ids of two or more characters, so "7" gives false and "42" gives true.
     */
    fun hasLongId() = itemId.length > 1

    private val position: LatLng

    /**
     * The reads must match the write order in writeToParcel, and a null id or position in the
     * parcel throws a NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readParcelable<LatLng>(LatLng::class.java.classLoader)!!
    )

    constructor(id: String, open: Boolean, position: LatLng) : super() {
        this.itemId = id
        this.open = open
        this.position = position
    }

    override fun getPosition() = position

    override fun getTitle() = null

    override fun getSnippet() = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(itemId)
        // A Boolean is stored as an int, and any nonzero value reads back as open.
        dest.writeInt(if (open) 1 else 0)
        dest.writeParcelable(position, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZoonClusterItem> = object : Parcelable.Creator<ZoonClusterItem> {
            override fun createFromParcel(parcel: Parcel): ZoonClusterItem {
                return ZoonClusterItem(parcel)
            }

            override fun newArray(size: Int): Array<ZoonClusterItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns false for a cluster with no items.
         */
        fun <T : ZoonClusterItem> hasOpenItem(cluster: Cluster<T>) =
            cluster.items.any { it.isOpen }
    }
}
