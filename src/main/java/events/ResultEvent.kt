/*
 * Empty Event subtype that lets listeners match a whole group by type.
 */
package events

import app.Event

abstract class ResultEvent : Event()
