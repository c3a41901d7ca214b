/*
 * Category of places with an id, a display name and a list position. Every constructor ends in the
 * init block, so a known id replaces the given name and orderIndex; other ids keep what was
 * passed, with orderIndex defaulting to Int.MAX_VALUE. Data round-trips as JSON through toJson and
 * the String constructor, and through Bundles through serialize and load or updateFromBundle; both
 * carry only id and name.
 */
package ru.albetro.data

import android.os.Bundle
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.BundleSerializable

data class ZoonCategory(var name: String = "", var id: String? = null, var orderIndex: Int = Int.MAX_VALUE) : BundleSerializable {
    /**
     * Runs after the fields are assigned, so values passed in for a known id are overwritten:
     * ZoonCategory("x", "fitness", 0) ends with name "Фитнес" and orderIndex 7.
     */
    init {
        setKnownNameAndOrder(this)
    }

    /**
     * Throws if "name" or "id" is absent or holds JSON null.
     */
    constructor(block: JsonObject): this(
            name = block.get("name").asString,
            id = block.get("id").asString )

    /**
     * JsonParser throws on malformed text, and asJsonObject throws if the top level is not an
     * object.
     */
    constructor(src: String): this(JsonParser().parse(src).asJsonObject)

    /**
     * Only name and id are written. orderIndex is rebuilt by setKnownNameAndOrder when the String
     * constructor parses this back.
     */
    fun toJson(): String {
        return JsonObject().apply {
            addProperty("name", name)
            addProperty("id", id)
        }.toString()
    }

    /**
     * Changes and returns the receiver itself rather than building a new category.
     */
    override fun load(vararg bundles: Bundle?): ZoonCategory {
        return this.apply { updateFromBundle(*bundles) }
    }

    /**
     * Writes into the given bundle, or a new one when null, and returns it. A null id is stored as
     * null, which updateFromBundle then treats as absent.
     */
    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle ?: Bundle()).apply {
            putString(ZOON_CATEGORY_ID_BUNDLE_KEY, id)
            putString(ZOON_CATEGORY_NAME_BUNDLE_KEY, name)
        }
    }

    /** Update this category from Bundle(s) data. Fields keep their values if not provided by bundle(s) */
    fun updateFromBundle(vararg bundle: Bundle?): ZoonCategory {
        // Later bundles win for each key they hold. setKnownNameAndOrder is not rerun, so orderIndex
        // stays as it was even if id changes.
        bundle.forEach { bundle ->
            if (bundle != null) {
                id = bundle.getString(ZOON_CATEGORY_ID_BUNDLE_KEY) ?: id
                name = bundle.getString(ZOON_CATEGORY_NAME_BUNDLE_KEY) ?: name
            }
        }

        return this
    }

    companion object {
        private const val ZOON_CATEGORY_ID_BUNDLE_KEY = "ZoonCategory.ID"
        private const val ZOON_CATEGORY_NAME_BUNDLE_KEY = "ZoonCategory.NAME"

        /**
         * Removes only the two keys serialize writes, leaving the rest of the bundle intact.
         */
        fun clearBundle(bundle: Bundle) {
            bundle.remove(ZOON_CATEGORY_ID_BUNDLE_KEY)
            bundle.remove(ZOON_CATEGORY_NAME_BUNDLE_KEY)
        }

        /**
         * Sets display name and list order for known category ids
         */
        fun setKnownNameAndOrder(category: ZoonCategory) {
            // Ids not listed leave the category unchanged. For example "medical" gets orderIndex
            // 3, placing it after "restaurants" (1) and "beauty" (2).
            when (category.id) {
                "beauty" -> {
                    category.name = "Красота"
                    category.orderIndex = 2
                }
                "medical" -> {
                    category.name = "Медцентры"
                    category.orderIndex = 3
                }
                "shops" -> {
                    category.name = "Покупки"
                    category.orderIndex = 4
                }
                "entertainment" -> {
                    category.name = "Развлечения"
                    category.orderIndex = 5
                }
                "trainings" -> {
                    // Here and for "kids" only orderIndex is set, so the name passed in is kept.
                    category.orderIndex = 6
                }
                "fitness" -> {
                    category.name = "Фитнес"
                    category.orderIndex = 7
                }
                "autoservice" -> {
                    category.name = "Авто"
                    category.orderIndex = 8
                }
                "utility_service" -> {
                    category.name = "Услуги"
                    category.orderIndex = 9
                }
                "vet" -> {
                    category.name = "Животным"
                    category.orderIndex = 10
                }
                "kids" -> {
                    category.orderIndex = 11
                }
                "restaurants" -> {
                    category.name = "Еда"
                    category.orderIndex = 1
                }
            }
        }
    }
}
