/*
 * Single shared tracker holding the fragments that receive published events.
 */
package app

import app.base.BaseFragment

class FragmentTracker : Tracker<BaseFragment<*>>() {
    companion object {
        val instance = FragmentTracker()
    }
}
