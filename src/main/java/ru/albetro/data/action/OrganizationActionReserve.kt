package ru.albetro.data.action

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonObject
import ru.albetro.api.UnknownParcelable

class OrganizationActionReserve : OrganizationActionImpl {
    val data: String

    constructor(json: JsonObject) : super(json["title"].asString) {
        val tmp = json["data"].asString
        // protocol-relative links get an explicit scheme
        data = if (tmp.startsWith("//")) {
                "http:$tmp"
            } else {
                tmp
            }
    }

    override fun toJson(): String {
        val obj = JsonObject()
        obj.addProperty("action", "reserve")
        obj.addProperty("title", title)
        obj.addProperty("data", data)
        return obj.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        UnknownParcelable.writeValue(dest, data)
    }

    /**
     * The value is taken exactly as it was parcelled, so the scheme rule is not applied again
     * here.
     */
    constructor(parcel: Parcel) : super(parcel) {
        data = UnknownParcelable.readValue<Any>(parcel)!! as String
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrganizationActionReserve?> = object : Parcelable.Creator<OrganizationActionReserve?> {
            override fun createFromParcel(source: Parcel): OrganizationActionReserve {
                return OrganizationActionReserve(source)
            }

            override fun newArray(size: Int): Array<OrganizationActionReserve?> {
                return arrayOfNulls(size)
            }
        }
    }
}
