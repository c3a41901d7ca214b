/*
 * A Command with no members of its own, executed by ActionFactory.dismissDialog.
 */
package app.action

import app.Command

class ClearBackStackAction(flag: Boolean = false) : Command()
