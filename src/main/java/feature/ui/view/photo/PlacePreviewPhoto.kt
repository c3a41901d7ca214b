/*
 * Preview photo that can optionally cut a mask shape out of its bottom-right corner. loadMasked
 * rebuilds the transformation chain only when the masked flag changes, then loadImage shows a
 * placeholder and starts the load. createMaskedBitmap serves two roles: it builds the masked
 * placeholder, and through MaskTransformation it is applied to each loaded bitmap.
 */
package feature.ui.view.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import quatara.widget.image.PhotoViewWrapper
import quatara.widget.image.transform.ArgbBitmapTransform
import quatara.widget.image.transform.CornerTransformation
import ru.albetro.app.R

class PlacePreviewPhoto @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : PhotoViewWrapper(context, attrs, defStyle) {
    /**
     * Null until the first loadMasked call, so that call always builds the transformation list.
     */
    private var masked: Boolean? = null

    private fun updateTransformations() {
        listTransformations.clear()
        addTransformation(4)
        if (masked == true) {
            listTransformations.add(MaskTransformation())
        }
        // Corner rounding is added last, after the mask has been cut.
        listTransformations.add(CornerTransformation(resources.getDimensionPixelOffset(R.dimen.corner), CornerTransformation.Side.ALL))
    }

    fun loadMasked(url: String?, masked: Boolean) {
        if (this.masked != masked) {
            this.masked = masked
            updateTransformations()
        }
        loadImage(url)
    }

    override fun loadImage(url: String?) {
        // Before any loadMasked call, the view behaves as unmasked.
        val masked = masked ?: false
        if (masked) {
            // This placeholder is shown until the load replaces it; with a null url it stays.
            setImageBitmap(createMaskedBitmap(null))
        } else {
            setImageResource(R.drawable.shape_rect_stub_search_photo)
        }
        if (url != null) {
            super.loadImage(url)
        } else if (masked) {
            setImageBitmap(createMaskedBitmap(null))
        } else {
            setImageResource(R.drawable.shape_rect_stub_search_photo)
        }
    }

    private inner class MaskTransformation: ArgbBitmapTransform() {
        override fun transform(pool: BitmapPool, inBitmap: Bitmap, width: Int, height: Int): Bitmap {
            return createMaskedBitmap(toArgb8888(pool, inBitmap, width, height))
        }
    }

    private fun createMaskedBitmap(bitmap: Bitmap?): Bitmap {
        val h = context.resources.getDimensionPixelSize(R.dimen.photo_preview_h)
        val w = context.resources.getDimensionPixelSize(R.dimen.photo_preview_w)
        val mask = ContextCompat.getDrawable(context, R.drawable.mask_photo_preview)!!
        val maskBitmap = Bitmap.createBitmap(mask.intrinsicWidth, mask.intrinsicHeight, Bitmap.Config.ARGB_8888)
        // The output is always photo_preview_w by photo_preview_h; with a null source it stays
        // fully transparent.
        val resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(maskBitmap)
        mask.setBounds(0, 0, mask.intrinsicWidth, mask.intrinsicHeight)
        mask.draw(canvas)

        if (bitmap != null) {
            val canvas = Canvas(resultBitmap)
            // The source is drawn unscaled at the top-left, so anything beyond w by h is clipped.
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            // DST_OVER paints the stub color only behind existing pixels, filling the transparent
            // areas.
            canvas.drawColor(ContextCompat.getColor(context, R.color.zoon_stub_photo), PorterDuff.Mode.DST_OVER)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // DST_OUT erases the result wherever the mask is opaque, with the mask aligned to the
            // bottom-right corner.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            canvas.drawBitmap(maskBitmap,
                    w.toFloat() - mask.intrinsicWidth, h.toFloat() - mask.intrinsicHeight, paint)
        }

        return resultBitmap
    }

    override fun isInEditMode(): Boolean {
        return true
    }
}
