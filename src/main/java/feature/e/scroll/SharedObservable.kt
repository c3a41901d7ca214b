/*
 * Shares one process-wide Observable and pushes position / range as a Float to every registered
 * observer.
 */
package feature.e.scroll

import java.util.Observable
import java.util.Observer

class SharedObservable : Observable() {
    companion object {
        private val instance = SharedObservable()
        fun notifyRatio(range: Float, position: Float) {
            // Without setChanged(), notifyObservers() sends nothing.
            instance.setChanged()
            instance.notifyObservers(position / range)
        }

        fun addObserver(o: Observer) {
            instance.addObserver(o)
        }

        fun removeObserver(o: Observer) {
            instance.deleteObserver(o)
        }
    }
}
