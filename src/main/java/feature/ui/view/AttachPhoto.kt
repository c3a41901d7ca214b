/*
 * Shows one attached photo: it loads a ZoonPhoto through Glide into a PhotoLoaderWrapper, with a
 * progress indicator until the image arrives. The view acts as its own Glide RequestListener.
 * Success hides the progress and reveals the remove button. Failure posts a message and runs
 * CommentToggle(true, id), while the remove button runs CommentToggle(false, id). The photo's id
 * is kept as a view tag, and onFinishInflate must run before setPhoto because it assigns the
 * lateinit children.
 */
package feature.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import app.action.Message2
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import feature.map.commands.CommentToggle
import feature.ui.view.photo.PhotoLoaderWrapper
import quatara.widget.image.GlideApp
import ru.albetro.app.R
import ru.albetro.data.photo.ZoonPhoto

class AttachPhoto : RelativeLayout, RequestListener<Drawable> {

    // устанавливается при создании view
    private lateinit var photo: PhotoLoaderWrapper
    private lateinit var photoRemoveButton: View
    private lateinit var progress: View

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The `!!` calls require the inflated layout to contain these three ids.
        photo = findViewById(android.R.id.icon)!!
        photoRemoveButton = findViewById(android.R.id.cut)!!
        progress = findViewById(R.id.progress_bar)!!
        photoRemoveButton.setOnClickListener {
            // просто удаляем
            val remove = CommentToggle(false, id)
            remove.execute()
        }
        // Starting state: no remove button and a visible progress indicator until onResourceReady.
        photoRemoveButton.visibility = View.GONE
        progress.visibility = View.VISIBLE
    }

    /**
     * Null until setPhoto has been given a non-null photo, or when the tag is not a String.
     */
    val photoId: String?
        get() = getTag(R.string.tag_id) as? String

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        Message2("Фотографию невозможно загрузить").post()
        val failed = CommentToggle(true, id)
        failed.execute()

        // Returning true tells Glide the failure is handled, so it does not apply an error
        // drawable to the target. The progress indicator is left visible.
        return true
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        photoRemoveButton.visibility = View.VISIBLE
        progress.visibility = View.GONE
        // Returning false lets Glide go on and set the drawable into the target.
        return false
    }

    fun setPhoto(photo: ZoonPhoto?) {
        // A null photo leaves any earlier tag in place, so photoId can still report the previous
        // photo.
        photo?.also {
            setTag(R.string.tag_id, it.id)
        }

        // The wrapper's own transformations are applied only when its list is non-empty; otherwise
        // plain options are used.
        GlideApp.with(this).load(photo?.path)
            .apply(if (this.photo.listTransformations.isEmpty()) RequestOptions() else RequestOptions().transforms(*this.photo.listTransformations.toTypedArray()))
            .listener(this)
            .into(this.photo)
    }

    fun clearPhoto() {
        // Only cancels or clears the Glide request; the progress and remove-button visibility are
        // left as they were.
        GlideApp.with(this).clear(photo)
    }
}
