/*
 * Registry keyed by instanceId, locked on its own map. A repeated id replaces the entry in its old
 * position, and all returns a copy that later registrations don't touch.
 */
package app

/**
 * Keeps the dispatchers of one kind that are alive now, once each, by instanceId.
 */
open class Tracker<T : Dispatcher> {
    private val registered = LinkedHashMap<String, T>()

    fun register(dispatcher: T) = synchronized(registered) {
        registered[dispatcher.instanceId] = dispatcher
    }

    fun unregister(dispatcher: T) = synchronized(registered) {
        registered.remove(dispatcher.instanceId)
    }

    fun all(): List<T> = synchronized(registered) { registered.values.toList() }
}
