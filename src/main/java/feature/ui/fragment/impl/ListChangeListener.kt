/*
 * Callback for list changes; ObservableStringList passes true after clear and false after
 * setItems.
 */
package feature.ui.fragment.impl

interface ListChangeListener {
    fun onChanged(isClear: Boolean)
}
