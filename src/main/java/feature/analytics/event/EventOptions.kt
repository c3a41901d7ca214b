/*
 * Flags that AnalyticsThread reads to choose how an event's ids are nested.
 */
package feature.analytics.event

interface EventOptions {
	fun isLocationRelated(): Boolean
	fun isSearchRelated(): Boolean
	fun isDeepLink(): Boolean
}
