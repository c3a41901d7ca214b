/*
 * Single shared tracker holding the activities that receive published events.
 */
package app

import app.base.BaseActivity

class ActivityTracker : Tracker<BaseActivity<*>>() {
    companion object {
        val instance = ActivityTracker()
    }
}
