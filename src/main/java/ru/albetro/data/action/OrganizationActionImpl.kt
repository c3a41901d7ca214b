/*
 * Models an action offered for an organization: a title plus data specific to each subclass.
 * Actions are built from JSON by dispatching on the "action" key, turned back into JSON by each
 * subclass's toJson, and moved through a Parcel with UnknownParcelable. The base class writes and
 * reads the title first, and each subclass then handles its own fields in the same order.
 */
package ru.albetro.data.action

import android.os.Parcel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import ru.albetro.api.UnknownParcelable

abstract class OrganizationActionImpl(val title: String) : UnknownParcelable() {

    companion object {
        /**
         * A null or blank string gives null, while any non-blank text is parsed and must be a JSON
         * object.
         */
        fun fromJson(src: String): OrganizationActionImpl? {
            if (!src.isNullOrBlank()) {
                val obj = JsonParser().parse(src).asJsonObject
                return fromJsonObject(obj)
            }
            return null

        }

        /**
         * An action value other than "reserve" or "phone" throws TypeNotPresentException rather
         * than returning null.
         */
        fun fromJsonObject(src: JsonObject): OrganizationActionImpl {
            val action = src["action"].asString
            return when(action) {
                "reserve" -> OrganizationActionReserve(src)
                "phone" -> OrganizationActionPhone(src)
                else -> throw TypeNotPresentException("Type for action is not implemented", null)
            }
        }
    }

    abstract fun toJson(): String

    override fun writeToParcel(dest: Parcel, flags: Int) {
        UnknownParcelable.writeValue(dest, title)
    }

    protected constructor(parcel: Parcel) : this(UnknownParcelable.readValue<Any>(parcel)!! as String)
}
