package app

/**
 * The one channel that events are published on: the application first, then the tracked
 * activities, then their tracked fragments, each on the calling thread.
 */
class FragmentEvent private constructor() {
    fun publish(event: Any) {
        val targets = ApplicationTracker.instance.all() + ActivityTracker.instance.all() +
                FragmentTracker.instance.all()
        for (target in targets) {
            target.dispatch(this, event)
        }
    }

    companion object {
        val instance = FragmentEvent()
    }
}
