/*
 * Shows the first of a list of photos, marks it with a "+N" badge when there is more than one, and
 * opens the whole list on tap. setPhotos fills the list and starts loading the first path.
 * CounterTransformation, added to the wrapper's transformations, reads the same list whenever a
 * bitmap is transformed, so the badge reflects the photos present at that moment. A tap posts an
 * analytics event chosen by the stored previous screen, then a ViewPhoto event.
 */
package feature.ui.view.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.events.ViewPhoto
import feature.pref.BadgeKey
import quatara.widget.image.PhotoViewWrapper
import quatara.widget.image.transform.ArgbBitmapTransform
import ru.albetro.app.R
import ru.albetro.data.photo.ZoonPhoto
import storage.prefs.local.PrefStore

class ListPhoto constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : PhotoViewWrapper(context, attrs, defStyle) {
    /**
     * Own copy of the photos; setPhotos replaces its contents rather than keeping the caller's
     * list.
     */
    private val photos = ArrayList<ZoonPhoto>()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        listTransformations.add(CounterTransformation())
        setOnClickListener {
            // The stored previous screen name must match a ScreenName constant, since valueOf
            // throws for any other string. Screens other than the two below post no analytics
            // event.
            when (ScreenName.valueOf(PrefStore.get(BadgeKey.PrevScreenName) as String)) {
                ScreenName.scr_place_reviews -> EventTracker(AnalyticsEvent.plcr_did_tap_review_image).post()
                ScreenName.scr_place_vkontakte -> EventTracker(AnalyticsEvent.plcr_vk_did_tap_image).post()
                else -> {}
            }
            // Opens the viewer at the first photo, so at least one photo must be present.
            ViewPhoto(photos[0].id, photos).post()
        }
    }

    fun setPhotos(list: ArrayList<ZoonPhoto>?) {
        photos.clear()
        if (list != null && !list.isEmpty()) {
            photos.addAll(list)
        }
        if (!photos.isEmpty()) {
            loadImage(photos[0].path)
        }
        // An empty or null list hides the view entirely.
        visibility = if (photos.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Draws a faint frame onto the loaded bitmap and, when there are several photos, the count
     * badge.
     */
    private inner class CounterTransformation: ArgbBitmapTransform() {
        private val textPaint = Paint()
        private val borderPaint = Paint()
        private val cornerRadius = resources.getDimension(R.dimen.quatara_widget_image_corner)
        private val gradientDrawable = ContextCompat.getDrawable(context, R.drawable.shape_gradient_photo_counterk)!!
        private val bounds = RectF()

        init {
            borderPaint.color = Color.BLACK
            borderPaint.strokeWidth = resources.getDimension(R.dimen.divider_size)
            textPaint.color = Color.WHITE
            textPaint.textSize = resources.getDimension(R.dimen.fontSize15)
            textPaint.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        }

        override fun transform(pool: BitmapPool, inBitmap: Bitmap, width: Int, height: Int): Bitmap {
            val bitmap = toArgb8888(pool, inBitmap, width, height)
            val canvas = Canvas(bitmap)

            //draw border
            bounds[0f, 0f, width.toFloat()] = height.toFloat()
            // Paints a translucent fill first, then a stronger outline over it with the same
            // rounded bounds.
            borderPaint.style = Paint.Style.FILL_AND_STROKE
            borderPaint.alpha = 12
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint)
            borderPaint.style = Paint.Style.STROKE
            borderPaint.alpha = 50
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint)

            if (photos.size > 1) {
                // The gradient sits in the bottom-right corner at its intrinsic size, behind the
                // text.
                gradientDrawable.setBounds(width - gradientDrawable.intrinsicWidth, height - gradientDrawable.intrinsicHeight, width, height)
                gradientDrawable.draw(canvas)
                val counter = "+" + (photos.size)
                // The text ends 2 * cornerRadius from the right edge, with its baseline
                // cornerRadius above the bottom. For width 300, cornerRadius 8 and text 20 px
                // wide, it starts at x = 264.
                canvas.drawText(counter,
                        width.toFloat() - cornerRadius * 2 - textPaint.measureText(counter),
                        height.toFloat() - cornerRadius,
                        textPaint)
            }
            return bitmap
        }
    }
}
