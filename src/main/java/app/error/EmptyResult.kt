/*
 * A result event subclass that adds no fields or behavior.
 */
package app.error

import events.ResultEvent

class EmptyResult : ResultEvent()
