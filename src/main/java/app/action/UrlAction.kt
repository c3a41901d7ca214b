/*
 * An Event that carries only a URL string.
 */
package app.action

import app.Event

open class UrlAction(val url: String) : Event()
