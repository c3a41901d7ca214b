/*
 * PlaceAction variant with a notification background tint; reminder creation stays on, the same as
 * the base default.
 */
package feature.ui.view.action

import android.content.Context
import android.util.AttributeSet

import ru.albetro.app.R

open class NotificationPlaceAction @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, def: Int = 0) :
    PlaceAction(context, attrs, def) {
        override val backgroundTintRes: Int = R.color.active_bg_notification
        override val skipCreateTimerNotification: Boolean = false
}
