package feature.commands.comment

import app.Event

/**
 * Tells the shown screens that stored data changed and should be read again. [data] names what
 * changed, or is null when everything should be reloaded.
 */
class Updater(val data: Any?) : Event()
