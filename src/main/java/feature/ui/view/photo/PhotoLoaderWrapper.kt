/*
 * Photo view that keeps a photo id in a view tag and posts a PhotoLoadFailure event carrying that
 * id whenever Glide fails to load the image.
 */
package feature.ui.view.photo

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import feature.analytics.map.PhotoLoadFailure
import quatara.widget.image.PhotoViewWrapper
import ru.albetro.app.R

open class PhotoLoaderWrapper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : PhotoViewWrapper(context, attrs, defStyle) {

    fun getPhotoId(): String? = getTag(R.string.tag_id) as? String

    fun setPhotoId(photoId: String) {
        setTag(R.string.tag_id, photoId)
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        PhotoLoadFailure(getPhotoId()).post()
        // Returning false leaves the failure unhandled, so Glide still applies its usual error
        // handling.
        return false
    }
}
