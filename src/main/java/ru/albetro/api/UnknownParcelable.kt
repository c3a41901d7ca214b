/*
 * Encodes loosely typed values into an Android Parcel and decodes them again, so that Parcelable
 * subclasses can carry fields whose runtime type varies. The companion writeValue writes a tag
 * string and then the value's data, recursing for lists, arrays and pairs. readValue reads the tag
 * first to choose how to read the rest. Values must be read back in the same order and with the
 * same nesting as they were written, because the Parcel holds no field names. The class leaves
 * writeToParcel to subclasses and only supplies describeContents.
 */
package ru.albetro.api

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.util.Pair
import com.google.gson.JsonObject
import com.google.gson.JsonParser

abstract class UnknownParcelable : Parcelable {

    /**
     * Stateless codec: both functions work only on the Parcel passed in, so they can be called
     * from any subclass's writeToParcel or CREATOR.
     */
    companion object codec {
        // Each value is written as a type tag string followed by its data.
        fun writeValue(parcel: Parcel, source: Any?) {
            val params = arrayListOf<Pair<String,String>>()

            // Branches are tried in order and the first match wins. Primitive arrays such as
            // IntArray do not match Array<*> and fall through to the error branch.
            when (source) {
                is ArrayList<*> -> {
                    params += Pair("toParcel", "ArrayList")

                    // The tag is the Java simple name. For example, arrayListOf(5, "a") is written
                    // as "ArrayList", 2, "int", 5, "String", "a", because Int::class.java is the
                    // primitive int class.
                    parcel.writeString(ArrayList::class.java.simpleName)

                    val list: ArrayList<*> = source
                    parcel.writeInt(list.size)

                    // Each element carries its own tag, so a list may mix types and nest further
                    // lists.
                    for (element in list) {
                        writeValue(parcel, element)
                    }
                }
                is HashMap<*, *> -> {
                    params += Pair("toParcel", "HashMap")

                    parcel.writeString(HashMap::class.java.simpleName)

                    // writeSerializable needs every key and value to be Serializable at runtime.
                    parcel.writeSerializable(source)
                }
                is Int -> {
                    params += Pair("toParcel", "Int")

                    parcel.writeString(Int::class.java.simpleName)

                    parcel.writeInt(source)
                }
                is Long -> {
                    params += Pair("toParcel", "Long")

                    parcel.writeString(Long::class.java.simpleName)

                    parcel.writeLong(source)
                }
                is Double -> {
                    params += Pair("toParcel", "Double")

                    parcel.writeString(Double::class.java.simpleName)

                    parcel.writeDouble(source)
                }
                is String -> {
                    params += Pair("toParcel", "String")

                    parcel.writeString(String::class.java.simpleName)

                    parcel.writeString(source)
                }
                is Boolean -> {
                    params += Pair("toParcel", "Boolean")

                    parcel.writeString(Boolean::class.java.simpleName)
                    // Booleans are stored as an int, 1 for true and 0 for false, and readValue
                    // maps only 1 back to true.
                    parcel.writeInt(if (source) 1 else 0)
                }
                is Pair<*,*> -> {
                    params += Pair("toParcel", "Pair")
                    parcel.writeString(Pair::class.java.simpleName)
                    val pair : Pair<*,*> = source
                    // first is written before second, and readValue reads them in that same order.
                    writeValue(parcel,pair.first)
                    writeValue(parcel,pair.second)
                }
                is Parcelable -> {
                    params += Pair("toParcel", "Parcelable")

                    parcel.writeString(Parcelable::class.java.simpleName)
                    parcel.writeParcelable(source, 0)
                }
                is Array<*> -> {
                    params += Pair("toParcel", "Array")

                    parcel.writeString("Array")
                    parcel.writeInt(source.size)

                    source.forEach {
                        // Every element must be non-null, since it!! throws NullPointerException
                        // on a null entry.
                        writeValue(parcel, it!!)
                    }
                }
                is JsonObject -> {
                    params += Pair("toParcel", "JsonObject")

                    parcel.writeString(JsonObject::class.java.simpleName)
                    parcel.writeString(source.toString())
                }
                // null gets its own tag with no data after it, which readValue turns back into
                // null.
                null -> parcel.writeString("no data")
                else -> {
                    params += Pair("toParcel", "error")
                    // Unsupported types only log an error here. No tag or data is written for
                    // them.
                    Log.e("toParcel","primitiveToParcel need implement for $source")
                }
            }
        }

        /**
         * The cast to T is unchecked because of erasure, so a wrong T shows up as a
         * ClassCastException at the caller, not inside this function.
         */
        fun <T> readValue(parcel: Parcel): T? {
            val params = arrayListOf<Pair<String,String>>()
            var source = parcel.readString()

            var result:  Any? = null
            // The "no data" tag skips the when block and leaves result null.
            if (source != "no data") {
                when (source) {
                    Int::class.java.simpleName -> {
                        params += Pair("fromParcel", "Int")
                        // The tags checked here must match exactly the strings writeValue wrote,
                        // e.g. "int" for Int.
                        result = parcel.readInt()
                    }
                    String::class.java.simpleName -> {
                        params += Pair("fromParcel", "String")
                        result = parcel.readString()
                    }
                    Boolean::class.java.simpleName -> {
                        params += Pair("fromParcel", "Boolean")
                        result = parcel.readInt() == 1
                    }
                    Long::class.java.simpleName -> {
                        params += Pair("fromParcel", "Long")
                        result = parcel.readLong()
                    }
                    Double::class.java.simpleName -> {
                        params += Pair("fromParcel", "Double")
                        result = parcel.readDouble()
                    }
                    ArrayList::class.java.simpleName -> {
                        params += Pair("fromParcel", "ArrayList")

                        val size = parcel.readInt()
                        val list = ArrayList<Any?>(size)

                        // With size 0 the range 1..0 is empty and an empty list is returned.
                        for (i in 1..size) {
                            // A null element comes back as null.
                            list.add(readValue<Any>(parcel))
                        }
                        result = list
                    }
                    HashMap::class.java.simpleName -> {
                        params += Pair("fromParcel", "HashMap")

                        result = parcel.readSerializable()
                    }
                    "Array" -> {
                        params += Pair("fromParcel", "Array")

                        val size = parcel.readInt()
                        val list = ArrayList<Any>(size)

                        for (i in 1..size) {
                            // Decoded elements must be non-null, matching writeValue's rule for
                            // arrays.
                            list.add(readValue<Any>(parcel)!!)
                        }
                        // The result is an Array<Any>, not the element type of the array that was
                        // written, so casting it to Array<String> fails.
                        result = list.toTypedArray()
                    }
                    Pair::class.java.simpleName -> {
                        params += Pair("fromParcel", "Pair")

                        // Kotlin evaluates arguments left to right, so first is read before
                        // second.
                        result = Pair(readValue<Any>(parcel),readValue<Any>(parcel))
                    }
                    Parcelable::class.java.simpleName -> {
                        params += Pair("fromParcel", "Parcelable")

                        // The class loader of UnknownParcelable is used to find the concrete
                        // Parcelable class named in the stream.
                        result = parcel.readParcelable<Parcelable>(UnknownParcelable::class.java.classLoader)
                    }
                    JsonObject::class.java.simpleName -> {
                        params += Pair("fromParcel", "JsonObject")

                        // The JSON text is parsed again, which yields a new JsonObject equal to
                        // the one written, not the same instance.
                        result =  JsonParser().parse(parcel.readString()).asJsonObject
                    }
                    else -> {
                        params += Pair("fromParcel", "error")
                        Log.e("fromParcel","cannot un parsing object $source")
                    }
                }
            }
            return result as T?
        }
    }

    /**
     * Returning 0 declares that no file descriptors are part of the parcelled data.
     */
    override fun describeContents(): Int {
        return 0
    }
}
