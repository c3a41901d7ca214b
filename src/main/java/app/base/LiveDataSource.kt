package app.base

import androidx.lifecycle.MutableLiveData

/**
 * Observe data of ViewModel.
 */
interface LiveDataSource<Data> {
    /**
     * Null when there is nothing to observe.
     */
    val liveData : MutableLiveData<Data>?
}
