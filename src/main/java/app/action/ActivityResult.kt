/*
 * Carries an activity result's result code, request code and optional Intent as a ResultEvent.
 */
package app.action

import android.content.Intent
import events.ResultEvent

open class ActivityResult(val resultCode: Int,
                          val requestCode: Int,
                          private val data: Intent?) : ResultEvent()
