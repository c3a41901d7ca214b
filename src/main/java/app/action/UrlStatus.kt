/*
 * An Event pairing a URL with a status text and a numeric code that defaults to -1.
 */
package app.action

import app.Event

open class UrlStatus(val url: String, val code: Int = -1, val status: String) : Event()
