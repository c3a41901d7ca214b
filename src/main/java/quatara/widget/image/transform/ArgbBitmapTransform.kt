/*
 * Base for Glide bitmap transformations whose cache identity comes only from the concrete
 * subclass's canonical name, used for both hashCode and the disk cache key. Every instance of one
 * subclass therefore counts as the same transformation. toArgb8888 hands subclasses an ARGB_8888
 * bitmap to work on.
 */
package quatara.widget.image.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

abstract class ArgbBitmapTransform : BitmapTransformation() {
    private val className: String? = this.javaClass.canonicalName

    /**
     * Anonymous or local subclasses have no canonical name, so this !! throws while they are being
     * constructed.
     */
    private val keyBytes: ByteArray = this.className!!.toByteArray(Key.CHARSET)

    /**
     * @see com.bumptech.glide.load.Key.hashCode
     */
    override fun hashCode(): Int = className!!.hashCode()

    /**
     * @see com.bumptech.glide.load.Key.updateDiskCacheKey
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(keyBytes)

    /**
     * Returns [bitmap] as is when it is already ARGB_8888, otherwise draws it into an ARGB_8888 bitmap taken from [pool].
     */
    fun toArgb8888(pool: BitmapPool, bitmap: Bitmap?, outWidth: Int, outHeight: Int): Bitmap =
        if (bitmap == null || Bitmap.Config.ARGB_8888 != bitmap.config) {
            pool[outWidth, outHeight, Bitmap.Config.ARGB_8888].also { result ->
                bitmap?.also {
                    // The source is drawn unscaled at the top-left of an outWidth x outHeight
                    // bitmap, so any part beyond that size is cut off.
                    Canvas(result).drawBitmap(bitmap, 0f, 0f, null)
                }
            }
        } else
            bitmap
}
