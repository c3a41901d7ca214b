/*
 * Two-value status, START or STOP, handed to the progress animator by SearchStatusAction.
 */
package feature.analytics.map

enum class SearchStatus {
    START, STOP
}
