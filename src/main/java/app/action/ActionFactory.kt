/*
 * Offers one shortcut that builds a ClearBackStackAction and executes it at once.
 */
package app.action

class ActionFactory {
    companion object {
        fun dismissDialog() {
            ClearBackStackAction().execute()
        }
    }
}
