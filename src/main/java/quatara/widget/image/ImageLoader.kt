package quatara.widget.image

import android.view.View
import com.bumptech.glide.RequestManager

/**
 * Loads images for a view through the same Glide setup as [GlideApp].
 */
object ImageLoader {
    @JvmStatic
    fun with(view: View): RequestManager = GlideApp.with(view)
}
