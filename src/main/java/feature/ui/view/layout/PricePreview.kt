/*
 * Places a price right after the last line of a title when it fits, otherwise on its own line.
 * onFinishInflate finds the title, price and divider children and derives widths from the screen:
 * maxWidth is the screen width minus 32dp, textWidth is maxWidth minus another 32dp, and minGap is
 * maxWidth / 20. It also copies each text view's size and typeface into a paint. setTitleAndPrice
 * measures the title wrapped at textWidth and sets the divider's left margin, so it must run after
 * inflation.
 */
package feature.ui.view.layout

import android.content.Context
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import ru.albetro.app.R

class PricePreview : RelativeLayout {
    private lateinit var title: TextView
    private lateinit var price: TextView
    private lateinit var divider: View

    private val pricePaint = TextPaint()
    private val titlePaint = TextPaint()

    /**
     * Int.MIN_VALUE until onFinishInflate sets the real widths.
     */
    private var minGap = Int.MIN_VALUE
    private var maxWidth = Int.MIN_VALUE
    private var textWidth = Int.MIN_VALUE

    fun setTitleAndPrice(t: String, cost: String) {
        var titleText = t
        price.text = cost
        // The cast requires the divider's params to be RelativeLayout params, so the divider must
        // be a direct child of this view.
        val lParams = divider.layoutParams as LayoutParams
        val priceWidth = pricePaint.measureText(cost)
        val titleLayout: StaticLayout
        titleLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            StaticLayout.Builder.obtain(t, 0, t.length, titlePaint, textWidth)
                .setLineSpacing(price.lineSpacingExtra, price.lineSpacingMultiplier)
                .build()
        } else StaticLayout(
            t,
            titlePaint,
            textWidth,
            Layout.Alignment.ALIGN_NORMAL,
            price.lineSpacingMultiplier,
            price.lineSpacingExtra,
            true
        )
        // The truncation drops the fractional part of the width. Example: 1080px screen at density
        // 3 gives maxWidth 984 and minGap 49; a 600px last line with a 150px price gives 799 ≤
        // 984, so leftMargin becomes 600 + 12 = 612.
        val lineWidth =
            titleLayout.getLineWidth(titleLayout.lineCount - 1).toInt().toFloat()
        // Move the price to a new line when it does not fit after the title's last line.
        if (lineWidth + priceWidth + minGap > maxWidth) {
            // With an 800px last line instead, 800 + 150 + 49 = 999 > 984, so a trailing newline
            // is added to the title and the divider margin drops to 0.
            titleText = t + "\n"
            lParams.leftMargin = 0
        } else {
            lParams.leftMargin = (lineWidth + 4 * resources.displayMetrics.density).toInt()
        }
        divider.layoutParams = lParams
        title.text = titleText
    }

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        title = findViewById<TextView>(android.R.id.text1)!!
        price = findViewById<TextView>(android.R.id.text2)!!
        divider = findViewById<View>(R.id.divider)!!
        maxWidth =
            (resources.displayMetrics.widthPixels - 32 * resources.displayMetrics.density).toInt()
        textWidth = (maxWidth.toFloat() - 32 * resources.displayMetrics.density).toInt()
        minGap = maxWidth / 20
        pricePaint.isAntiAlias = true
        pricePaint.textSize = price.textSize
        pricePaint.typeface = price.typeface
        titlePaint.isAntiAlias = true
        titlePaint.textSize = title.textSize
        titlePaint.typeface = title.typeface
    }
}
