// Stand-in for the unavailable Fabric service: a kit that Fabric.with starts.
package io.fabric.sdk.android

/**
 * Unlike Fabric's Kit, no doInBackground is required.
 */
abstract class Kit {
    /** Set when Fabric starts this kit. */
    var isInitialized: Boolean = false
        internal set

    abstract fun getIdentifier(): String

    abstract fun getVersion(): String
}
