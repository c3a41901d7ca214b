package app.base

import androidx.lifecycle.q

/**
 * Observe data of ViewModel.
 */
interface LiveDataSource<Data> {
    /**
     * Null when there is nothing to observe.
     */
    val liveData : q<Data>?
}
