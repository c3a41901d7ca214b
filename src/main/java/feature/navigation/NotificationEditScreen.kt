/*
 * Starter for NotificationEdit with request code 7780; its only parser carries the given id.
 */
package feature.navigation

import app.action.ActivityStarter
import feature.ui.activity.NotificationEdit
import feature.ui.activity.filter.NotificationIdParser

class NotificationEditScreen(id: Long)
    : ActivityStarter(NotificationEdit::class.java, requestCode = 7780) {
    init {
        addParser(NotificationIdParser(id))
    }
}
