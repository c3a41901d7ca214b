/*
 * Draws up to ten square icons in one row, taken from the row of a bundled sprite sheet that
 * belongs to a category id. loadImages creates a LoadImagesTask and schedules this view as a
 * Runnable, which waits until the view has been measured and then starts the task. The task cuts,
 * scales and rounds the icons in the background, and onPostExecute hands them to setBitmaps, which
 * keeps as many as the width allows and redraws.
 */
package feature.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.AsyncTask
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.google.gson.JsonParser
import ru.albetro.app.R

class PreviewPlaceImages @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(ctx, attrs, defStyleAttr), Runnable {
    /**
     * The horizontal step between icons; the icons are scaled to 48 dp, so each is followed by an
     * 8 dp gap.
     */
    private val cellSize: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, ctx.resources.displayMetrics).toInt()
    private val bitmaps = ArrayList<Bitmap>()

    private var loadTask: LoadImagesTask? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmaps.forEachIndexed { index, bitmap ->
            canvas.drawBitmap(bitmap, (index * cellSize).toFloat(), 0f, null)
        }
    }

    override fun run() {
        // Drops any queued copy of this runnable, so repeated loadImages calls leave only one
        // pending check.
        removeCallbacks(this)
        // setBitmaps needs the width to decide how many icons fit, so the task starts only once
        // the view has a measured width, and this check is retried every 50 ms until then.
        if (measuredWidth == 0) {
            postDelayed(this, 50L)
        } else {
            loadTask?.execute()
        }
    }

    fun loadImages(id: String) {
        loadTask = LoadImagesTask(this, id, context)
        postDelayed(this, 50L)
    }

    private fun setBitmaps(bitmaps: ArrayList<Bitmap>) {
        this.bitmaps.clear()
        // Keeps indices 0 through width / cellSize, capped at the last icon. At density 2 cellSize
        // is 112 px, so a 300 px wide view keeps icons 0, 1 and 2.
        for (i in 0..minOf(width / cellSize, bitmaps.lastIndex)) {
            this.bitmaps.add(bitmaps[i])
        }
        invalidate()
    }

    class LoadImagesTask(private val owner: PreviewPlaceImages, private val catId: String, private val context: Context) : AsyncTask<Void, Void, ArrayList<Bitmap>>() {
        override fun doInBackground(vararg params: Void?): ArrayList<Bitmap> {
            val result = ArrayList<Bitmap>()
            val options = BitmapFactory.Options().apply {

            }
            val bitmap = BitmapFactory.decodeResource(context.resources, R.raw.spritesheet, options)
            // The sheet is ten cells wide, so each cell is a square whose side is one tenth of the
            // sheet's width.
            val side = bitmap.width / 10
            val rows = JsonParser().parse(context.resources.openRawResource(R.raw.rows).bufferedReader().use { it.readText() })
            // vertical offset of the category's row in the sprite sheet
            var offset = 0
            // rows lists category ids in sheet order. For example, with side 100 and catId third
            // in the array, offset ends at 200; an id missing from the array leaves offset at the
            // row count times side.
            for (cat in rows.asJsonArray) {
                if (cat.asString == catId) break
                offset += side
            }
            val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, context.resources.displayMetrics).toInt()
            val srcRect = Rect(0, 0, side, side)
            val dstRect = Rect(srcRect)
            dstRect.offsetTo(-side, offset)
            for (i in 0 until 10) {
                // RGB_565 has no alpha channel; transparency is added afterwards, when
                // roundCorners copies the icon into an ARGB_8888 bitmap.
                val icon = Bitmap.createBitmap(side, side, Bitmap.Config.RGB_565)
                val canvas = Canvas(icon)
                // The read area moves one cell right before each copy, so the first copy starts at
                // x = 0.
                dstRect.offset(side, 0)
                canvas.drawBitmap(bitmap, dstRect, srcRect, null)
                val scaledIcon = Bitmap.createScaledBitmap(icon, size, size, true)
                val roundedIcon = roundCorners(scaledIcon)
                result += roundedIcon
                icon.recycle()
            }
            return result
        }

        override fun onPostExecute(result: ArrayList<Bitmap>) {
            owner.setBitmaps(result)
        }

        private fun roundCorners(bitmap: Bitmap): Bitmap {
            val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(rect)
            val roundPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics)

            paint.isAntiAlias = true
            // Clears the output to fully transparent, so the corners outside the rounded rectangle
            // stay empty.
            canvas.drawARGB(0, 0, 0, 0)
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
            // The rounded rectangle drawn above acts as a mask: with SRC_IN the icon's pixels are
            // kept only where the mask was painted.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)
            return output
        }

    }
}
