/*
 * Keeps a menu item id, which defaults to R.id.menu_category, and an optional comment place id.
 * Both are saved to Bundles and restored in readFrom, and takeOpenCommentForPlaceId returns the
 * place id once and then clears it.
 */
package feature.ui.activity.filter

import android.os.Bundle
import bundle.BundleLoader
import app.BundleSerializable
import ru.albetro.app.R

data class RootOpen(
    var id: Int = R.id.menu_category,
    private var openCommentForPlaceId: String? = null
) : BundleSerializable {

    override fun load(vararg bundle: Bundle?): BundleLoader = apply { readFrom(*bundle) }

    override fun serialize(bundle: Bundle?): Bundle = (bundle ?: Bundle()).also {
        it.putInt(BUNDLE_ROOT_OPEN_ID, id)
        it.putString(OPEN_COMMENT_FOR_PLACE_ID, openCommentForPlaceId)
    }

    fun readFrom(vararg bundle: Bundle?) = apply {
        bundle.filterNotNull().forEach {
            id = it.getInt(BUNDLE_ROOT_OPEN_ID, id)
            // getString with a default also returns that default when the stored value is null, so
            // a serialized null never clears an existing id.
            openCommentForPlaceId = it.getString(OPEN_COMMENT_FOR_PLACE_ID, openCommentForPlaceId)
        }
    }

    fun takeOpenCommentForPlaceId() =
        openCommentForPlaceId.also { openCommentForPlaceId = null }

    companion object {
        private const val BUNDLE_ROOT_OPEN_ID = "RootOpen.Id"
        private const val OPEN_COMMENT_FOR_PLACE_ID = "RootOpen.openCommentForPlaceId"
    }
}
