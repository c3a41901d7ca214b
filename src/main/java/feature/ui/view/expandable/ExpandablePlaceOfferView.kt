/*
 * Content view for an offer that fills in the description and photo pager and reports the heights
 * it needs. The collapsed height is always 0. The expanded height is the description's
 * StaticLayout height plus the pager's measured height when it is visible, plus vertical padding.
 * The child views are found in onFinishInflate, so getHeightRange must run after inflation.
 */
package feature.ui.view.expandable

import android.content.Context
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import feature.ui.view.PhotoPagerController
import ru.albetro.app.R
import ru.albetro.data.organization.OrganizationSection

class ExpandablePlaceOfferView : LinearLayout, HeightProvider {

    /**
     * Created on the first getHeightRange call from titleView's size and typeface, then reused;
     * later font changes on titleView are not picked up.
     */
    private var textPaint: TextPaint? = null

    private lateinit var titleView: TextView
    private lateinit var photoPager: PhotoPagerController

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getHeightRange(data: Any): Array<Int>? {
        val offer = data as OrganizationSection
        // Filling the views happens as part of measuring, so each call also updates what is shown.
        titleView.text = offer.description
        photoPager.setData(offer.photos)

        if (textPaint == null) {
            val textPaint = TextPaint()
            this.textPaint = textPaint
            textPaint.apply {
                isAntiAlias = true
                textSize = titleView.textSize
                typeface = titleView.typeface
            }
        }

        // When the description is blank, no layout is built and the text adds 0 height.
        val layout: StaticLayout? = if (!offer.description.isBlank()) {
            // Uses this layout's width and padding, not titleView's, and needs a completed measure
            // pass.
            val width = measuredWidth - paddingLeft - paddingRight
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                StaticLayout.Builder.obtain(offer.description, 0, offer.description.length, textPaint!!, width).setLineSpacing(titleView.lineSpacingExtra, titleView.lineSpacingMultiplier).build()
            } else {
                StaticLayout(offer.description, textPaint, width, Layout.Alignment.ALIGN_NORMAL, titleView.lineSpacingMultiplier, titleView.lineSpacingExtra, true)
            }
        } else {
            null
        }

        Log.e("TESTTEST", "setContent -> ${layout?.lineCount ?: 0}")
        // For example, a 300px text layout, a visible pager measured at 400px and 16px top and
        // bottom padding give [0, 732].
        return arrayOf(0, (layout?.height ?: 0) + (if(photoPager.visibility == View.VISIBLE) photoPager.measuredHeight else 0) + paddingBottom + paddingTop)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The !! throws if the inflated layout lacks text1 or photo_pager_id.
        titleView = findViewById<TextView>(android.R.id.text1)!!
        photoPager = findViewById<PhotoPagerController>(R.id.photo_pager_id)!!
        orientation = VERTICAL
    }

}
