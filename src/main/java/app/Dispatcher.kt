/*
 * Receiver contract; instanceId is the key that trackers register it under.
 */
package app

/**
 * Receives every event published while it is registered with a tracker.
 */
interface Dispatcher {
    val instanceId: String

    fun dispatch(o: FragmentEvent, arg: Any?)
}
