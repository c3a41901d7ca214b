/*
 * Publishes its text as an event; show is another name for invoke.
 */
package core.message

import app.action.Message2

/**
 * A text for the user. The current activity shows it as a toast (see BaseActivity.handleAction).
 */
class InfoMessage(text: String) : Message2(text) {
    fun show() = invoke()
}
