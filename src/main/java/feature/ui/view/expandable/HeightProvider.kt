/*
 * Content reports its collapsed and expanded heights, or null.
 */
package feature.ui.view.expandable

interface HeightProvider {
    fun getHeightRange(value: Any): Array<Int>?
}
