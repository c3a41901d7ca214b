/*
 * Adapts CityItem.applyFilter to the adapter's filter predicate by negating its result for each
 * constraint.
 */
package feature.ui.fragment.impl.single

import feature.list.CityItem

object FilterMatchPredicate : (CityItem, CharSequence?) -> Boolean {
    override fun invoke(item: CityItem, constraint: CharSequence?) = !item.applyFilter(constraint!!)
}
