/*
 * Renders cluster bitmaps: a bold, padded square text view is built once and installed as the
 * generator's content view, and makeClusterIcon restyles that view before each render. Colour and
 * background are chosen from the pressed and closed flags, and then the library's makeIcon draws
 * the count text into a bitmap. The view is shared across calls, so each call must set both the
 * colour and the background before rendering.
 */
package feature.extension.geo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.maps.android.ui.IconGenerator
import com.google.maps.android.ui.SquareTextView
import ru.albetro.app.R

class ClusterIconGenerator(context: Context) : IconGenerator(context) {

    private val contentView = SquareTextView(context)

    init {
        contentView.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // IconGenerator finds its text view by this id, and makeIcon writes the text into the view
        // it finds.
        contentView.id = R.id.amu_text
        val textSize = 16f
        contentView.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            textSize
        )
        contentView.typeface = Typeface.create("sans-serif", Typeface.BOLD)
        val paddingDps = 12f
        // Converts dp to pixels and truncates the result, so 12dp becomes 24px at density 2.0 and
        // 18px at density 1.5.
        val paddingDpx = (paddingDps * context.resources.displayMetrics.density).toInt()
        contentView.setPadding(paddingDpx, paddingDpx, paddingDpx, paddingDpx)
        setContentView(contentView)
    }

    fun makeClusterIcon(text: CharSequence, isPressed: Boolean, isClosed: Boolean): Bitmap {
        val textColorId: Int
        val backgroundId: Int
        // Pressed wins over closed, so a pressed cluster gets the search-result style even when
        // all of its items are closed.
        when {
            isPressed -> {
                textColorId = R.color.search_result_map_pin
                backgroundId = R.drawable.ic_vector_maps_v2_02_multy
            }

            isClosed -> {
                textColorId = R.color.closed_place_point_color
                backgroundId = R.drawable.ic_vector_maps_v2_01_multy_closed
            }

            else -> {
                textColorId = R.color.action_other_text_color
                backgroundId = R.drawable.ic_vector_maps_v2_01_multy
            }
        }
        // Both values are set on every call, so the style from the previous icon never carries
        // over to the next one.
        contentView.setTextColor(ContextCompat.getColor(contentView.context, textColorId))
        setBackground(ContextCompat.getDrawable(contentView.context, backgroundId))
        return super.makeIcon(text)
    }
}
