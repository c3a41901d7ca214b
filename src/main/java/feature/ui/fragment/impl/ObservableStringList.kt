/*
 * An ArrayList of strings that notifies each registered listener after clear, passing true, and
 * after setItems, passing false. Other changes, such as a plain add, notify no one.
 */
package feature.ui.fragment.impl

/**
 * Список, порождающий события при очистке и заполнении
 */
class ObservableStringList : ArrayList<String>() {

    private val listeners = ArrayList<ListChangeListener>()

    override fun clear() {
        super.clear()

        for (l in listeners) {
            l.onChanged(true)
        }
    }

    fun addListener(listener: ListChangeListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ListChangeListener) {
        listeners.remove(listener)
    }

    fun setItems(vararg values: String) {
        // Calling super.clear skips the overridden clear, so a refill sends only the false event
        // and not a true one first.
        super.clear()
        for (v in values) {
            add(v)
        }

        for (l in listeners) {
            l.onChanged(false)
        }
    }
}
