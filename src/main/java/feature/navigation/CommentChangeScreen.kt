/*
 * Starter for CommentChange whose request code comes from the caller or defaults to 8000. It
 * registers each supplied parser in the given order.
 */
package feature.navigation

import app.BundleSerializable
import app.action.ActivityStarter
import feature.ui.activity.CommentChange

class CommentChangeScreen(requestCode: Int, vararg parsers: BundleSerializable)
    : ActivityStarter(CommentChange::class.java, false, requestCode) {

    /**
     * Forwards the parsers and fixes the request code at 8000.
     */
    constructor(vararg parsers: BundleSerializable) : this(8000, *parsers)

    init {
        parsers.forEach {
            addParser(it)
        }
    }
}
