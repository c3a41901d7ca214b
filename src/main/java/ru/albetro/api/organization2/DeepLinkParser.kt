/*
 * Holds the decoded target of a deep link, read from a JSON object with type and data members: the
 * type plus optional tags, category, city, id and current block values. These fields are set only
 * while constructing and are read-only outside. Each optional part is read in its own try, so one
 * bad field does not stop the rest, except that tags, category and city share one try. Equality
 * and hash use only the type.
 */
package ru.albetro.api.organization2

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.util.ArrayList

import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity
import ru.albetro.data.filter.ZoonFilterTagObject

class DeepLinkParser {

    val type: DeepLinkType

    var tags: ArrayList<ZoonFilterTagObject>? = null
        private set

    var category: ZoonCategory? = null
        private set

    var city: ZoonCity? = null
        private set

    var id: String? = null
        private set

    var currentBlock: String? = null
        private set

    var currentBlockId: String? = null
        private set


    constructor(type: DeepLinkType) {
        this.type = type
    }

    /**
     * valueOf throws when type is not a DeepLinkType name, and a missing data object also throws,
     * so both members are required.
     */
    constructor(root: JsonObject) : this(DeepLinkType.valueOf(root.get("type").asString)) {
        val data = root.get("data").asJsonObject

        try {
            val tagsElement = data.get("tags")
            // Tags are kept only for search links; for any other type, tags stays null even when
            // the array is present.
            if (type == DeepLinkType.search && tagsElement is JsonArray) {
                this.tags = ArrayList()
                for (tagElement in tagsElement) {
                    this.tags!!.add(ZoonFilterTagObject(tagElement.asJsonObject))
                }
            }

            category = data.get("category").let {
                if (it is JsonObject) {
                    ZoonCategory(it)
                } else {
                    null
                }
            }

            city = data.get("city").let {
                if (it is JsonObject) {
                    ZoonCity(it)
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            this.id = data.get("id").asString
        } catch (e: Exception) {

        }

        try {
            currentBlock = data.get("current_block").asString
        } catch (e: Exception) {

        }
        try {
            currentBlockId = data.get("current_block_id").asString
        } catch (e: Exception) {

        }
    }


    /**
     * Two parsers with the same type compare equal even if their id, city or tags differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeepLinkParser) return false

        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }

    override fun toString(): String {
        return "DeepLinkParser(type=$type)"
    }


}
