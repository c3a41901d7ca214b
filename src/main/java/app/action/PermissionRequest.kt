/*
 * An Action listing runtime permissions to request; a single permission becomes a one-element
 * array.
 */
package app.action

import app.Action

class PermissionRequest(val permissions: Array<String>) : Action() {
    constructor(permission: String) : this(arrayOf(permission))
}
