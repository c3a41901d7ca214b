/*
 * Collects an event, a screen and typed parameters into a Bundle, then on send reports them to
 * Firebase Analytics and hands the same bundle to AnalyticsThread for Yandex Metrica. The
 * ScreenName constructor also records the current screen in PrefStore, and the event-only
 * constructor later reads it back as its screen.
 */
package feature.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import app.Event
import com.google.firebase.analytics.FirebaseAnalytics
import storage.prefs.local.PrefStore
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.pref.BadgeKey
import feature.ui.activity.filter.PlaceIdParser
import java.util.ArrayList

class EventTracker(
		private val event: AnalyticsEvent,
		private val screen: String
) : Event() {

	private val bundle = Bundle()

	/**
	 * Reports against the screen stored by the most recent ScreenName-based tracker, or "" before
	 * any screen was stored (a fresh install).
	 */
	constructor(event: AnalyticsEvent) : this(event, PrefStore.get(BadgeKey.PrevScreenName) ?: "")

	/**
	 * Reports did_close_screen for the previously stored screen, if there is one, before storing
	 * this one, so each screen open closes the screen stored before it.
	 */
	constructor(screen: ScreenName) : this(AnalyticsEvent.did_open_screen, screen.name) {
		(PrefStore.getOrNull(BadgeKey.PrevScreenName) as String?)?.run {
			EventTracker(AnalyticsEvent.did_close_screen, this).dispatch()
		}
		PrefStore.set(BadgeKey.PrevScreenName, screen.name)
	}

	fun attachToActivity(activity: Activity) {
		Log.i("SendToAnalyticsEvent", toString())
		activity.intent?.extras?.run {
			bundle.putAll(this)
		}

		if (event === AnalyticsEvent.did_open_screen) {
			FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screen, activity.javaClass.simpleName)
		}
	}

	fun send(context: Context) {
		FirebaseAnalytics.getInstance(context).logEvent(event.name, bundle)
		// The thread runs after Firebase has logged the bundle and removes entries from this same
		// bundle, so later reads of it see fewer keys.
		AnalyticsThread(event.name, screen, bundle, event).start()
	}

	fun addReferrer(id: String?): EventTracker {
		// Stored through PlaceIdParser so that AnalyticsThread reads it back as placeId.
		PlaceIdParser(id).serialize(bundle)
		return this
	}

	@Suppress("UNCHECKED_CAST")
	fun addParam(key: String, value: Any?) = apply {
		// Values of types not listed, such as Long or Double, fall through and are not stored.
		when (value) {
			is String -> bundle.putString(key, value)
			null -> bundle.putString(key, null)
			is Int -> bundle.putInt(key, value)
			is IntArray -> bundle.putIntArray(key, value)
			is Boolean -> bundle.putBoolean(key, value)
			is BooleanArray -> bundle.putBooleanArray(key, value)
			is ArrayList<*> -> {
				// The list type is judged by its first element only. Empty lists and lists of other
				// element types are dropped.
				value.firstOrNull().run {
					if (this is String) {
						bundle.putStringArrayList(key, value as ArrayList<String>)
					}
					else if (this is Int) {
						bundle.putIntegerArrayList(key, value as ArrayList<Int>)
					}
				}
			}
		}
	}

	override fun toString() = StringBuilder().run {
		append(event.name)
		val keys = bundle.keySet()
		keys.forEach {
			append("\n" + it + " - " + bundle.get(it))
		}
		toString()
	}
}
