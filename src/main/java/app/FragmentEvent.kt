/*
 * Only the companion instance exists, as the constructor is private. publish copies all three
 * tracker lists before delivering, so dispatchers added or removed meanwhile don't change who
 * receives this event.
 */
package app

/**
 * The one channel that events are published on: the tracked activities first (an analytics event
 * takes the shown activity's extras and screen there), then the application, then the tracked
 * fragments, each on the calling thread.
 */
class FragmentEvent private constructor() {
    fun publish(event: Any) {
        val targets = ActivityTracker.instance.all() + ApplicationTracker.instance.all() +
                FragmentTracker.instance.all()
        for (target in targets) {
            target.dispatch(this, event)
        }
    }

    companion object {
        val instance = FragmentEvent()
    }
}
