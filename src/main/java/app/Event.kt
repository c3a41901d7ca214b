package app

import core.UiEvent

/**
 * Base of the events that travel through the dispatchers.
 */
abstract class Event : UiEvent
