/*
 * Generic single-method callback that delivers one result of type T.
 */
package feature.ui.view

interface Callback<T> {
    fun onResult(result : T)
}
