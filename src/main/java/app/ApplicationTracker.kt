/*
 * Single shared tracker holding the application objects that receive published events.
 */
package app

import app.base.BaseApplication

class ApplicationTracker : Tracker<BaseApplication>() {
    companion object {
        val instance = ApplicationTracker()
    }
}
