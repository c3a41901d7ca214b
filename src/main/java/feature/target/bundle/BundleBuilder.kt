/*
 * Reads and writes typed values in a fragment's argument bundle, keyed by strings or enum
 * constants. Both put and get find the bundle through bundleOf and convert values with writeValue
 * and readValue. They also share a process-wide weak cache keyed by the target's string form, the
 * bundle's string form and the value name. get looks in the cache before the bundle, so a cached
 * value wins while it is still reachable. When the fragment has no arguments, put writes the
 * edited bundle back into the hosting activity's intent.
 */
package feature.target.bundle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * Only a fragment can be passed in, so every call resolves its bundle through the Fragment branch
 * of bundleOf.
 */
class BundleBuilder(fragment: Fragment) {

    private val target: Any = fragment

    // Weakly holds values already read or written, keyed by owner, bundle and value name
    private object BundleCache {
        /**
         * The cache is shared by all BundleBuilder instances. Entries are removed only by put with
         * null; a value that has been garbage-collected leaves a reference whose get returns null.
         */
        private val cache = HashMap<String, WeakReference<Any>>()

        /**
         * Example: owner string "F-B" and name "id" give the key "F-B-id".
         */
        private fun keyOf(s: String?, name: String): String = "$s-$name"

        fun get(s: String?, name: String): Any? {
            val key = keyOf(s, name)
            val value = cache[key]
            Log.w("BundleBuilder", "[Cache] [get] [$key] [$value]")
            // Returns null both when no entry exists and when the referent was collected, so get
            // then falls back to the bundle.
            return value?.get()
        }

        fun put(s: String?, name: String, value: Any?) {
            val key = keyOf(s, name)
            if (value != null) {
                cache[key] = WeakReference(value)
                Log.w("BundleBuilder", "[Cache] [update] [$key] [$value]")
            } else {
                cache.remove(key)
                Log.w("BundleBuilder", "[Cache] [remove] [$key]")
            }
        }
    }

    companion object BundleUtils {
        /**
         * String keys pass through unchanged, and enum keys use their constant name, e.g.
         * TargetType.UserMark becomes "UserMark"; any other key type throws
         * UnsupportedOperationException.
         */
        fun keyName(name: Any): String {
            return when (name) {
                is String -> name
                is Enum<*> -> name.name
                else -> throw UnsupportedOperationException("Value - $name not supported!!!")
            }
        }

        /**
         * Writes into the given bundle, or into a new one by default, and returns that bundle so
         * callers can keep or chain it.
         */
        fun writeValue(
            key: Any,
            data: Any,
            bundleSource: Bundle = Bundle()
        ): Bundle {
            val name = keyName(key)
            when (data) {
                is String -> bundleSource.putString(name, data)
                is Int -> bundleSource.putInt(name, data)
                is Float -> bundleSource.putFloat(name, data)
                is Double -> bundleSource.putDouble(name, data)
                is Long -> bundleSource.putLong(name, data)
                is Boolean -> bundleSource.putBoolean(name, data)
                is Parcelable -> bundleSource.putParcelable(name, data)
                is ArrayList<*> -> {
                    // An empty list writes nothing, since its element type cannot be checked. The
                    // first element alone picks string or parcelable list storage, e.g.
                    // arrayListOf("a") is stored as a string list.
                    if (data.isNotEmpty()) {
                        when (data[0]) {
                            is String -> bundleSource.putStringArrayList(name, data as ArrayList<String>)
                            is Parcelable -> bundleSource.putParcelableArrayList(name, data as ArrayList<Parcelable>)
                            else -> {
                            }
                        }
                    }
                }
                is IntArray -> bundleSource.putIntArray(name, data)
                else -> {
                    // Unsupported types are only logged, and the bundle is returned unchanged.
                    Log.e("BundleBuilder", "not implemented for ${data::class.java}")
                }
            }
            return bundleSource
        }

        fun bundleOf(owner: Any): Bundle = when (owner) {
            is Fragment -> {
                // The fragment's own arguments come first, then the activity intent's extras, and
                // otherwise a new empty Bundle.
                owner.arguments ?: when {
                    owner.activity != null -> owner.activity?.intent?.extras ?: Bundle()
                    else -> Bundle()
                }
            }
            is Activity -> {
                owner.intent?.extras ?: Bundle()
            }
            else -> Bundle()
        }

        /**
         * ownerClass selects the Bundle getter, and c names the element class when ownerClass is
         * ArrayList; any class not listed yields null rather than throwing.
         */
        fun <T> readValue(
            bundle: Bundle,
            nameSrc: Any,
            ownerClass: Class<T>,
            c: Class<*>?
        ): T? {
            val name = keyName(nameSrc)

            val d = when (ownerClass) {
                String::class.java -> bundle.getString(name)
                Double::class.javaPrimitiveType -> bundle.getDouble(name)
                Int::class.javaPrimitiveType -> bundle.getInt(name)
                Long::class.javaPrimitiveType -> bundle.getLong(name)
                Boolean::class.javaPrimitiveType -> bundle.getBoolean(name)

                Parcelable::class.java -> bundle.getParcelable(name)
                ArrayList::class.java -> when (c) {
                    String::class.java -> bundle.getStringArrayList(name)
                    Parcelable::class.java -> bundle.getParcelableArrayList<Parcelable>(name)
                    else -> null
                }

                IntArray::class.java -> bundle.getIntArray(name)
                else -> null
            }

            // The missing value is only logged at debug level, and null is still returned.
            if (d == null) Log.d("BundleBuilder", "no data for " + name)
            return d as? T
        }
    }

    /**
     * A null value removes the key from both the bundle and the cache; any other value is written
     * and cached. The builder is returned for chaining.
     */
    fun put(key: Any, it: Any?): BundleBuilder {
        val name = keyName(key)
        val bundle = bundleOf(target)

        if (it == null) bundle.remove(name)
        else writeValue(key, it, bundle)

        // This cache key must be built exactly as in get, or later reads would miss the cache.
        BundleCache.put(target.toString() + "-" + bundle, name, it)

        when (target) {
            is Activity -> target.intent?.replaceExtras(bundle)
            is Intent -> target.replaceExtras(bundle)
            is Fragment -> when {
                // When arguments exist, the bundle is that arguments object and already holds the
                // edit. Without them it came from the activity intent or was new, so it is pushed
                // back into the intent.
                target.arguments == null -> target.activity?.intent?.replaceExtras(bundle)
                else -> {
                }
            }
            else -> {
            }
        }
        return this
    }

    fun <T> get(key: Any, cls: Class<T>, c: Class<*>? = null): T? {
        val name = keyName(key)

        val bundle = bundleOf(target)

        // A live cached value is returned without reading the bundle, even if the bundle has
        // changed since.
        var v = BundleCache.get(target.toString() + "-" + bundle, name)

        // containsKey keeps primitive getters from returning a default 0 or false for absent keys;
        // such keys simply return null.
        if (v == null && bundle.containsKey(name)) {
            v = readValue(bundle, name, cls, c)
            // Only non-null reads are cached, so a failed read is retried on the next call.
            if (v != null) BundleCache.put(target.toString() + "-" + bundle, name, v)
        }

        return v as? T
    }

    /**
     * Reads a list stored with putParcelableArrayList by passing Parcelable as the element class.
     */
    fun <T : Parcelable> getParcelableList(key: Any): ArrayList<T>? {
        return getList(key, Parcelable::class.java) as? ArrayList<T>
    }

    fun <T> getList(key: Any, cls: Class<T>): ArrayList<T>? {
        return get(key, ArrayList::class.java, cls) as? ArrayList<T>
    }

    /**
     * Reads through the Parcelable branch of readValue.
     */
    fun <T : Parcelable> getParcelable(key: Any): T? {
        return get(key, Parcelable::class.java) as? T
    }
}
