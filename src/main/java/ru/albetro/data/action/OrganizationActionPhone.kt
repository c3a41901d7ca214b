/*
 * Phone action holding a title and a data string, built directly or from the JSON keys "title" and
 * "data". toJson writes the action as "phone", so fromJsonObject can rebuild the same subclass
 * from that output. In a Parcel the title goes first through the base class and data follows it.
 * CREATOR rebuilds the object by reading back in that same order.
 */
package ru.albetro.data.action

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import ru.albetro.api.UnknownParcelable

class OrganizationActionPhone : OrganizationActionImpl {
    val data: String

    constructor(title: String, data: String) : super(title) {
        this.data = data
    }

    constructor(json: JsonObject) : this(json["title"].asString, json["data"].asString)

    override fun toJson(): String {
        val obj = JsonObject()
        obj.addProperty("action", "phone")
        obj.addProperty("title", title)
        obj.addProperty("data", data)
        return obj.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The title is written before data because the Parcel constructor calls super(parcel)
        // first, which reads the title.
        super.writeToParcel(dest, flags)
        UnknownParcelable.writeValue(dest, data)
    }

    constructor(parcel: Parcel) : super(parcel) {
        data = UnknownParcelable.readValue<Any>(parcel)!! as String
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrganizationActionPhone?> = object : Parcelable.Creator<OrganizationActionPhone?> {
            override fun createFromParcel(source: Parcel): OrganizationActionPhone {
                return OrganizationActionPhone(source)
            }

            override fun newArray(size: Int): Array<OrganizationActionPhone?> {
                return arrayOfNulls(size)
            }
        }
    }
}
