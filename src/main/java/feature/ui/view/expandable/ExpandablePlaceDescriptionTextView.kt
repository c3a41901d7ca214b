/*
 * Measures a spanned description to get its height collapsed to 13 lines and its full height. A
 * StaticLayout is built with the Builder on API 28 and later and with the older constructor before
 * that. Both paths use the view's line spacing. Measuring also puts the description into the view.
 */
package feature.ui.view.expandable

import android.content.Context
import android.os.Build
import android.text.Layout
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ExpandablePlaceDescriptionTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr), HeightProvider {

    /**
     * The text size and typeface are copied once at construction, so later changes to the view's
     * text size or typeface do not reach this paint.
     */
    private val textPaint = TextPaint()

    init {
        textPaint.apply {
            isAntiAlias = true
            textSize = super.getTextSize()
            typeface = super.getTypeface()
        }
    }

    // Returns the collapsed and full heights when the text is longer than 13 lines, otherwise null.
    override fun getHeightRange(data: Any): Array<Int>? {
        val description = data as Spanned
        // This relies on measuredWidth, so the view must already be measured.
        val width = measuredWidth - paddingLeft - paddingRight
        val layout: StaticLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            StaticLayout.Builder.obtain(description, 0, description.length, textPaint, width).setLineSpacing(lineSpacingExtra, lineSpacingMultiplier).build()
        } else {
            StaticLayout(description, textPaint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true)
        }
        super.setText(description)
        // For example, 26 lines and 1040px gives [1040*13/26 = 520, 1040]; integer division uses
        // the average line height.
        return if(layout.lineCount > 13) arrayOf(layout.height * 13 / layout.lineCount, layout.height) else null
    }

}
