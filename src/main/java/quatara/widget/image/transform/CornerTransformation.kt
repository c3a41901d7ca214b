/*
 * Draws the source through a BitmapShader onto a bitmap taken from Glide's pool, the same size as
 * the source. equals, hashCode and updateDiskCacheKey all include radius and side, so Glide caches
 * each combination separately.
 */
package quatara.widget.image.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Rounds the corners of the bitmap with [radius] px: all four, or only the top two.
 */
class CornerTransformation(private val radius: Int, private val side: Side) : ArgbBitmapTransform() {

    enum class Side { ALL, TOP }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool[width, height, Bitmap.Config.ARGB_8888]
        // A pooled bitmap may have no alpha, and the cut-off corners have to be transparent.
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // CLAMP repeats the edge pixels, but the shape only covers the bitmap itself.
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        val r = radius.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), r, r, paint)
        if (side == Side.TOP) {
            // The bottom corners stay square: the lower part is drawn again without rounding.
            canvas.drawRect(0f, minOf(r, height.toFloat()), width.toFloat(), height.toFloat(), paint)
        }
        // Detaches the canvas from the result before the result is returned.
        canvas.setBitmap(null)
        return result
    }

    override fun equals(other: Any?): Boolean =
        other is CornerTransformation && other.radius == radius && other.side == side

    /**
     * Combines the parent hash with radius and the ordinal of side.
     */
    override fun hashCode(): Int = 31 * (31 * super.hashCode() + radius) + side.ordinal

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        super.updateDiskCacheKey(messageDigest)
        // Two 4-byte ints, radius then the ordinal of side; reordering Side changes the keys
        // already stored on disk.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(side.ordinal).array())
    }
}
