// Stand-in for the unavailable Firebase Remote Config service: the fetch settings, kept as given.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(
    val minimumFetchIntervalInSeconds: Long,
    val fetchTimeoutInSeconds: Long
) {

    override fun toString() =
        "FirebaseRemoteConfigSettings(minimumFetchInterval=$minimumFetchIntervalInSeconds s, fetchTimeout=$fetchTimeoutInSeconds s)"

    class Builder {
        private var minimumFetchInterval: Long = 12 * 60 * 60L
        private var fetchTimeout: Long = 60L

        fun setMinimumFetchIntervalInSeconds(duration: Long): Builder = apply {
            require(duration >= 0) { "Minimum interval between fetches has to be a non-negative number. $duration is an invalid argument" }
            minimumFetchInterval = duration
        }

        fun setFetchTimeoutInSeconds(duration: Long): Builder = apply {
            require(duration >= 0) { "Fetch connection timeout has to be a non-negative number. $duration is an invalid argument" }
            fetchTimeout = duration
        }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchInterval, fetchTimeout)
    }
}
