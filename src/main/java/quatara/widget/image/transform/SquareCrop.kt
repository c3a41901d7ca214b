package quatara.widget.image.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import kotlin.math.min

class SquareCrop : ArgbBitmapTransform() {
     override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap: Bitmap = toArgb8888(pool, toTransform, outWidth, outHeight)
        val size = min(bitmap.width, bitmap.height)
        // Centred square of the bitmap's shorter side: for 300x200 the crop starts at x=50, y=0.
        return Bitmap.createBitmap(bitmap, ((bitmap.width - size) / 2), ((bitmap.height - size) / 2), size, size)
    }
}
