/*
 * A text view, filled through the Callback result, that renders a map of site keys to (name, URL)
 * pairs as styled links. All keys other than "origin" and "lego" are listed comma-separated after
 * a bold black label, and a site line follows, where "lego" wins over "origin". Every link name
 * gets a URLSpanNoUnderline and the action color. An empty map hides the view.
 */
package feature.ui.view

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.action.ErrorEvent
import ru.albetro.app.R

class OrganizationSitesText : AppCompatTextView, Callback<HashMap<String, Pair<String, String>>> {

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	override fun onFinishInflate() {
		// Sets the id before inflation completes, so it replaces whatever id the layout gave.
		setId(R.id.sitesLayout)
		super.onFinishInflate()

		try {
			Linkify.addLinks(this, Linkify.ALL)
		} catch(error: PackageManager.NameNotFoundException) {
			ErrorEvent(error).send()
		}

		// Without this movement method, the URL spans built in onResult would not respond to taps.
		movementMethod = LinkMovementMethod.getInstance()
		textSize = 15F
	}

	override fun onResult(data: HashMap<String, Pair<String, String>>) {
		if(data.isNotEmpty()) {
			text = StringBuilder().run {
				val linkNameRanges = ArrayList<Pair<Int, Int>>()
				val linkRangeUrl = HashMap<Pair<Int, Int>, String>()
				// Social links appear in HashMap key order, which is not the order the entries
				// were inserted.
				data.keys.forEach {
					if("origin" != it && "lego" != it) {
						if(isEmpty()) {
							this.append("Страница в соцсетях: ")
							// The label range is recorded only once, from 0 to the label's length,
							// so only the label is bold and black.
							linkNameRanges.add(Pair(0, this.length))
						} else
							this.append(", ")
						val name = data[it]!!.first
						this.append(name)
						// The range becomes the URL map key: after a label of length L, a name of
						// length 4 records (L, L+4).
						linkRangeUrl[Pair(this.length - name.length, this.length)] = data[it]!!.second
					}
				}

				// A blank line separates the social links from the site line, and it is added only
				// when some social link was written.
				if(isNotEmpty())
					this.append("\n\n")

				if(data.containsKey("lego")) {
					this.append("Сайт: ")
					// 6 is the length of "Сайт: ", so this range covers exactly that label.
					linkNameRanges.add(Pair(this.length - 6, this.length))
					val name = data["lego"]!!.first
					this.append(name)
					linkRangeUrl[Pair(this.length - name.length, this.length)] = data["lego"]!!.second
					this.append("\n")
				} else if(data.containsKey("origin")) {
					this.append("Сайт: ")
					linkNameRanges.add(Pair(this.length - 6, this.length))
					val name = data["origin"]!!.first
					this.append(name)
					linkRangeUrl[Pair(this.length - name.length, this.length)] = data["origin"]!!.second
					this.append("\n")
				}

				val spannableString = SpannableString(this.toString())
				linkNameRanges.forEach {
					spannableString.setSpan(
						ForegroundColorSpan(Color.BLACK),
						it.first,
						it.second,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
					)
					val boldSpan = StyleSpan(Typeface.BOLD)
					spannableString.setSpan(boldSpan, it.first, it.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				}
				// Each link range gets a URL span plus a color span, which override the default
				// link styling.
				linkRangeUrl.keys.forEach {
					val url = linkRangeUrl[it]!!
					spannableString.setSpan(
						URLSpanNoUnderline(url),
						it.first,
						it.second,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
					)
					val colorNoUnderline = ContextCompat.getColor(context, R.color.action_button_background)
					spannableString.setSpan(
						ForegroundColorSpan(colorNoUnderline),
						it.first,
						it.second,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
					)
				}
				// This becomes the run result, so the styled string, not the plain builder, is
				// assigned to text.
				spannableString
			}
			visibility = View.VISIBLE
		} else
			visibility = View.GONE
	}

}
