/*
 * Each of the named aliases just calls invoke, so overriding invoke alone changes them all; by
 * default invoke hands the event to FragmentEvent.instance.publish.
 */
package core

import app.FragmentEvent

/**
 * Anything that can be sent through the app: invoking it hands it to every registered dispatcher,
 * unless a subclass (a request, a tracker) does its own work instead.
 */
interface UiEvent {
    operator fun invoke() {
        FragmentEvent.instance.publish(this)
    }

    fun execute() = invoke()

    fun send() = invoke()

    fun post() = invoke()

    fun push() = invoke()

    fun track() = invoke()

    fun call() = invoke()

    fun request() = invoke()

    fun dispatch() = invoke()
}
