/*
 * A Command carrying requested permissions and their grant results; grantResults is null when the
 * request itself threw.
 */
package app.action

import app.Command

class PermissionResult(val permission: Array<String>, val grantResults: IntArray?) : Command()
