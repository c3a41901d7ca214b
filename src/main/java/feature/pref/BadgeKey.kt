/*
 * Adds a second group of typed keys on top of PrefKey. BadgeKey adds no behaviour, so each key
 * works anywhere a PrefKey is accepted, and its value type comes from its default.
 */
package feature.pref

import app.location.PrefKey

/**
 * Flags and counters of the app's own state, stored beside the settings.
 */
class BadgeKey<T>(name: String, default: T) : PrefKey<T>(name, default) {
    companion object {
        val BadgeMyPlaces = BadgeKey("BadgeMyPlaces", false)
        val BadgeProfile = BadgeKey("BadgeProfile", false)
        val BuilderNotifyPlaceId = BadgeKey("BuilderNotifyPlaceId", "")
        /**
         * 0L makes this a Long key; a plain 0 would give an Int key.
         */
        val BuilderNotifyTime1 = BadgeKey("BuilderNotifyTime1", 0L)
        /**
         * Int key, read as 4 while nothing is stored.
         */
        val ClusterSize = BadgeKey("ClusterSize", 4)
        val DevSettings = BadgeKey("DevSettings", false)
        val DisableMark = BadgeKey("DisableMark", false)
        val DisableMarkInSession = BadgeKey("DisableMarkInSession", false)
        val LastRequestTimeStump = BadgeKey("LastRequestTimeStump", 0L)
        val LaunchCount = BadgeKey("LaunchCount", 0)
        val NotificationCalendar = BadgeKey("NotificationCalendar", false)
        /**
         * These notification keys read as true until something stores otherwise.
         */
        val NotificationCreateComment = BadgeKey("NotificationCreateComment", true)
        val NotificationCreateReminder = BadgeKey("NotificationCreateReminder", true)
        val NotificationReminder = BadgeKey("NotificationReminder", true)
        val OnBoardingCategory = BadgeKey("OnBoardingCategory", 0)
        val OnBoardingFavorite = BadgeKey("OnBoardingFavorite", 0)
        val OnBoardingNotification = BadgeKey("OnBoardingNotification", false)
        /**
         * The type is written out because a null default alone leaves nothing to infer.
         */
        val PrevScreenName = BadgeKey<String?>("PrevScreenName", null)
        val ShowTutorialOnStart = BadgeKey("ShowTutorialOnStart", true)
        val Upgraded = BadgeKey("Upgraded", false)
    }
}
