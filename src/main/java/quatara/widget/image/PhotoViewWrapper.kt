/*
 * An ImageView that loads a path through GlideApp and can force its height from its width by a
 * ratio. The constructor reads the error drawable, the ratio and a transformation flag attribute
 * once, turning the flags into list entries via addTransformation. loadImage builds each request
 * from the list as it stands, so transformations added later affect only later loads. The view is
 * its own request listener and returns false, so Glide's default handling puts the result or the
 * error drawable on the view.
 */
package quatara.widget.image

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import quatara.widget.image.transform.CornerTransformation
import quatara.widget.image.transform.SquareCrop
import ru.albetro.app.R

open class PhotoViewWrapper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : ImageView(context, attrs, defStyle), RequestListener<Drawable> {

    private var errorHolder: Drawable? = null
    /**
     * Set right after the request is issued or posted, so it may name a path whose load has not
     * started yet.
     */
    var currentPath: String? = null
    private var ratio: Float? = null
    val listTransformations = ArrayList<BitmapTransformation>()

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.PhotoViewWrapper, 0, 0)
        if (typedArray != null) {
            if (typedArray.hasValue(R.styleable.PhotoViewWrapper_errorHolder)) {
                errorHolder = ContextCompat.getDrawable(context, typedArray.getResourceId(R.styleable.PhotoViewWrapper_errorHolder, -1))
            }
            if (typedArray.hasValue(R.styleable.PhotoViewWrapper_ratio)) {
                ratio = typedArray.getFloat(R.styleable.PhotoViewWrapper_ratio, -1f).also {
                    if (ratio == -1f) ratio = null
                }
            }
            if (typedArray.hasValue(R.styleable.PhotoViewWrapper_transformation_type)) {
                val typeAvatar = typedArray.getInt(R.styleable.PhotoViewWrapper_transformation_type, 0)
                // Bits are checked in the order 1, 4, 2, so the list runs square crop, then center
                // crop, then corner rounding. For example, flags 6 add center crop and then
                // corners.
                if (typeAvatar > 0) {
                    if (typeAvatar.hasFlag(1)) addTransformation(1)
                    if (typeAvatar.hasFlag(4)) addTransformation(4)
                    if (typeAvatar.hasFlag(2)) addTransformation(2)
                }
            }
            typedArray.recycle()

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Высота считается от ширины по заданному соотношению
        var finHeightMeasureSpec = heightMeasureSpec
        val r = ratio
        if (r != null) {
            val w = MeasureSpec.getSize(widthMeasureSpec).toFloat()
            // Example: a 300 px width with ratio 1.5 asks for a 200 px height.
            finHeightMeasureSpec = MeasureSpec.makeMeasureSpec((w / r).toInt(), widthMeasureSpec)
        }
        super.onMeasure(widthMeasureSpec, finHeightMeasureSpec)
    }

    @SuppressLint("CheckResult")
    open fun loadImage(path: String?) {
        try {
            val options = if (listTransformations.isNotEmpty()) {
                RequestOptions().transform(*listTransformations.toTypedArray())
            } else RequestOptions()

            val request = GlideApp.with(this).load(path).apply(options)
            request.error(errorHolder)

            val viewTarget = request.listener(this)

            // Glide's into must run on the main thread, so calls from other threads are posted to
            // this view's message queue.
            if (Looper.getMainLooper().thread === Thread.currentThread()) viewTarget.into(this) else post { viewTarget.into(this@PhotoViewWrapper) }
            currentPath = path

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean) = false
    open fun clearImage() {
        GlideApp.with(this).clear(this)
    }

    fun addTransformation(type: Int) {
        when (type) {
            1 -> {
                // Square crop also fixes the ratio at 1, overriding any ratio attribute because
                // init handles transformations after it.
                ratio = 1f
                listTransformations.add(SquareCrop())
            }
            2 -> listTransformations.add(CornerTransformation(resources.getDimensionPixelOffset(R.dimen.quatara_widget_image_corner), CornerTransformation.Side.ALL))
            4 -> listTransformations.add(com.bumptech.glide.load.resource.bitmap.CenterCrop())
        }
    }

    private fun Int.hasFlag(value: Int): Boolean {
        val flags = this
        // Infix or binds tighter than ==, so this is true only when every bit of value is set in
        // flags. For example, 4 in 5 holds, but 2 in 5 does not.
        return value or flags == flags
    }
}
