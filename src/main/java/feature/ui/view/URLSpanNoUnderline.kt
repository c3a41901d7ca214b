/*
 * Link span that keeps URLSpan styling and click handling but drops the underline.
 */
package feature.ui.view

import android.text.TextPaint
import android.text.style.URLSpan

internal class URLSpanNoUnderline(url: String) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
