/*
 * setup must run first. Until then preferences is null, so reads give defaults and writes store
 * nothing, yet observers are still told. The many names for reading all go to get, and those for
 * writing go to put. Observers are kept per key name as pairs of observer and the target passed to
 * update.
 */
package storage.prefs.local

import android.content.Context
import android.content.SharedPreferences
import app.location.PrefKey
import java.util.Observable
import java.util.Observer

/**
 * The app's settings and flags over one SharedPreferences file. A key that holds nothing reads as
 * its default; every write or removal is told to the observers of that key.
 */
object PrefStore {
    private var preferences: SharedPreferences? = null
    /**
     * Keyed by name, so two PrefKeys with the same name share observers.
     */
    private val observers = HashMap<String, MutableList<Pair<Observer, Observable?>>>()

    fun setup(context: Context, name: String) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getOrNull(key: PrefKey<T>): T? {
        // Reads through all to get the raw value whatever its type; a missing key gives null.
        val stored = preferences?.all?.get(key.name) ?: return null
        // Doubles have no SharedPreferences type of their own and are kept as text.
        return (if (key.default is Double && stored is String) stored.toDouble() else stored) as T
    }

    /**
     * A key with nothing stored reads as its default.
     */
    operator fun <T> get(key: PrefKey<T>): T = getOrNull(key) ?: key.default

    fun <T> getValue(key: PrefKey<T>): T = get(key)

    fun <T> read(key: PrefKey<T>): T = get(key)

    fun getString(key: PrefKey<String>): String = get(key)

    fun <T> put(key: PrefKey<T>, value: T) {
        preferences?.edit()?.apply {
            when (value) {
                // Null removes the key. A Double or any other type is stored as toString text,
                // which the Double case of getOrNull reads back.
                null -> remove(key.name)
                is Boolean -> putBoolean(key.name, value)
                is Int -> putInt(key.name, value)
                is Long -> putLong(key.name, value)
                is Float -> putFloat(key.name, value)
                else -> putString(key.name, value.toString())
            }
        }?.apply()
        // Observers hear the new value right after apply, which writes to disk in the background.
        notify(key, value)
    }

    operator fun <T> set(key: PrefKey<T>, value: T) = put(key, value)

    fun <T> write(key: PrefKey<T>, value: T) = put(key, value)

    fun <T> putValue(key: PrefKey<T>, value: T) = put(key, value)

    fun <T> track(key: PrefKey<T>, value: T) = put(key, value)

    fun clearBadge(key: PrefKey<Boolean>) = put(key, false)

    fun <T> remove(key: PrefKey<T>) {
        preferences?.edit()?.remove(key.name)?.apply()
        // Observers hear the default, which is what get now returns.
        notify(key, key.default)
    }

    /**
     * The observer hears each later change of the key, with target (when given) as its observable.
     * It is kept once, as java.util.Observable keeps its observers: adding it again changes nothing.
     */
    fun addObserver(key: PrefKey<*>, observer: Observer, target: Observable? = null) = synchronized(observers) {
        // Returns true only when the observer was added; observers are compared with equals.
        observers.getOrPut(key.name) { ArrayList() }.run { none { it.first == observer } && add(observer to target) }
    }

    fun observe(key: PrefKey<*>, observer: Observer) = addObserver(key, observer)

    fun removeObserver(key: PrefKey<*>, observer: Observer) = synchronized(observers) {
        // Removes every entry of that observer, whatever target it was given with.
        observers[key.name]?.removeAll { it.first == observer }
    }

    fun observerCount(key: PrefKey<*>): Int = synchronized(observers) { observers[key.name]?.size ?: 0 }

    private fun notify(key: PrefKey<*>, value: Any?) {
        // A copy is taken under the lock, so observers can add or remove others while update runs,
        // outside the lock and on the caller's thread.
        val listeners = synchronized(observers) { observers[key.name]?.toList() } ?: return
        listeners.forEach { (observer, target) -> observer.update(target, value) }
    }
}
