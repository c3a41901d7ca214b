package build.app.config

/**
 * Build switches of the app.
 */
object BuildConfig {
    /** Shows the favourite onboarding hint every time, for testing it */
    const val TEST_ON_BOARD_FAVORITE = false
}
