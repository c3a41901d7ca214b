/*
 * Runs on its own thread to report one analytics event to Yandex Metrica, and logs the same data
 * to Crashlytics custom keys and Logcat. It reads place, category and city ids from the bundle and
 * uses the EventOptions flags to fold them with the screen into nested maps. It then removes those
 * ids from the bundle and attaches any entries left over at the deepest level of that nesting. The
 * bundle is the one EventTracker also gave to Firebase, and this thread edits it.
 */
package feature.analytics

import android.os.Bundle
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.yandex.metrica.YandexMetrica
import feature.analytics.event.EventOptions
import feature.ui.activity.filter.PlaceIdParser
import feature.ui.activity.filter.SendAnalytivEventByStart
import org.json.JSONException
import org.json.JSONObject
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity
import java.util.HashMap

class AnalyticsThread(
	private val eventName: String,
	private val screen: String,
	private val bundle: Bundle,
	private val event: EventOptions
) : Thread("AnalyticThread-$screen-$eventName") {

	@Suppress("UNCHECKED_CAST")
	override fun run() {
//		Получаем нужные поля из бандла
		val keys = bundle.keySet()
		// Category and city fall back to fixed placeholder strings, but placeId stays null when
		// absent, and that null picks the branches below.
		val placeId = PlaceIdParser().apply { load(bundle) }.placeId
		val categoryId = ZoonCategory().apply { updateFromBundle(bundle) }.id ?: "category_not_set"
		val cityId = ZoonCity().load(bundle).id ?: "city_not_set"

//		Складываем всё в виде лога в Crashlytics
		val msg = StringBuilder().apply {
			append(eventName)
			append(" ")
			append(screen)
			Crashlytics.setString("screen_id", screen)
			try {
				val jsonObject = JSONObject()
				keys.forEach {
					val param = bundle.get(it)
					append("\n" + it + " - " + param)
					jsonObject.put(it, param)
					Crashlytics.setString(it, param.toString())
				}
			}
			catch (e: JSONException) { }
		}

//		Раскладываем параметры по вложенным картам в зависимости от типа события
		var jsonParams: HashMap<Any?, Any?> = HashMap(1)
		// Each branch either returns a key for the lone-parameter case below or fills jsonParams
		// and yields null. With all three flags false, cityId m, categoryId c, screen s and
		// placeId p, the last branch builds {m: {c: {s: p}}}.
		val sendParams = if (event.isDeepLink()) {
			if (event.isLocationRelated()) {
				if (event.isSearchRelated()) {
					placeId
				}
				else if (placeId == null) {
					screen
				}
				else {
					jsonParams[screen] = placeId
					null
				}
			}
			else if (event.isSearchRelated()) {
				if (placeId == null) {
					categoryId
				}
				else {
					jsonParams[categoryId] = placeId
					null
				}
			}
			else {
				if (placeId != null) {
					jsonParams[cityId] = hashMapOf(screen to placeId)
				}
				else {
					jsonParams[categoryId] = screen
				}

				null
			}
		}
		else if (event.isLocationRelated()) {
			if (event.isSearchRelated()) {
				if (placeId == null) {
					cityId
				}
				else {
					jsonParams[cityId] = placeId
					null
				}
			}
			else {
				if (placeId != null) {
					jsonParams[cityId] = hashMapOf(screen to placeId)
				}
				else {
					jsonParams[cityId] = screen
				}

				null
			}
		}
		else {
			if (event.isSearchRelated()) {
				if (placeId != null) {
					jsonParams[cityId] = hashMapOf(categoryId to placeId)
				}
				else {
					jsonParams[cityId] = categoryId
				}
			}
			else if (placeId != null) {
				jsonParams[screen] = placeId
				val inner = hashMapOf<Any?, Any?>(categoryId to jsonParams)
				jsonParams = HashMap(1)
				jsonParams[cityId] = inner
			}
			else {
				jsonParams[cityId] = hashMapOf(categoryId to screen)
			}

			null
		}

//		Чистим инфу
		PlaceIdParser.clear(bundle)
		ZoonCategory.clearBundle(bundle)
		ZoonCity.removeFromBundle(bundle)
		SendAnalytivEventByStart.clearEvent(bundle)

//		Особый случай: в бандле остался единственный параметр
		if (keys.size == 1 && jsonParams.isEmpty()) {
			val key = keys.first()
			val value = bundle.get(keys.first())
			if (sendParams == null) {
				if (value == null) {
					jsonParams["params"] = key
				}
				else {
					jsonParams = hashMapOf<Any?, Any?>(key to value)
				}
			}
			else {
				jsonParams[sendParams] = key
			}
		}
		else {
//			Оставшиеся параметры подвешиваем к самому глубокому уровню вложенности
			if (keys.isNotEmpty()) {
				val params = HashMap<Any?, Any?>(keys.size)
				for (key in keys) {
					params[key] = bundle.get(key)
				}
				// Walks down single-entry maps and replaces the innermost non-map value v with {v:
				// params}. Continuing the example with one leftover phone=1 gives {m: {c: {s: {p:
				// {phone: 1}}}}}, and an empty jsonParams becomes params itself.
				var temp: Any? = jsonParams
				while (temp is HashMap<*, *>) {
					with(temp as HashMap<*, *>) {
						when (size) {
							0 -> {
								jsonParams = params
								temp = null
							}
							1 -> {
								for (key in this.keys) {
									val value = temp as HashMap<Any?, Any?>
									temp = value[key]
									if (temp !is HashMap<*, *>) {
										value[key] = hashMapOf(temp to params)
										temp = null
									}
								}
							}
							else -> throw NegativeArraySizeException("$cityId\n$categoryId\n$screen\n$event\n$jsonParams\n$bundle")
						}
					}
				}
			}
		}

		YandexMetrica.reportEvent(eventName, jsonParams as Map<String, Any>)
		Log.i("AnalyticThread", msg.toString())
	}
}
