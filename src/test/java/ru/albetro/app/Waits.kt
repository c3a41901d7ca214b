/*
 * Two helpers for the Robolectric tests: waitUntil steps the main looper in time with the wall
 * clock, and forgetEarlierTests drops registrations that outlive a test in this JVM.
 */
package ru.albetro.app

import android.os.Looper
import app.ActivityTracker
import app.ApplicationTracker
import app.FragmentTracker
import app.location.PrefKey
import feature.pref.BadgeKey
import org.robolectric.RuntimeEnvironment
import storage.prefs.local.PrefStore
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper until the condition holds, while the app's requests go to the stub server
 * on their own threads. The app's clock moves on with the real one, as on a phone, so that work
 * posted with a delay runs when it is due.
 */
fun waitUntil(seconds: Int = 20, condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < deadline) {
        // Each round runs what is due, checks the condition, sleeps 50 ms and moves the looper
        // clock 50 ms; a task posted 200 ms ahead runs after about four rounds.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
    // One last run and check after the deadline, so a condition met during the final sleep still
    // counts.
    shadowOf(Looper.getMainLooper()).idle()
    return condition()
}

/**
 * Robolectric makes a new application for each test, while the app's trackers and preference
 * observers are process-wide: the application, activities and fragments of earlier tests in this
 * JVM would still take events, an activity left started (a Splash, say) would keep observing
 * the location, which the app starts only for its first observer, and a RootLevel left open would
 * keep answering the badges.
 */
fun forgetEarlierTests() {
    val app = RuntimeEnvironment.getApplication()
    // Keeps only this test's application and drops every tracked activity and fragment;
    // PrefStore's private observers map, keyed by preference names, then loses only the MyGeo and
    // two badge entries.
    ApplicationTracker.instance.all().filter { it !== app }.forEach(ApplicationTracker.instance::unregister)
    ActivityTracker.instance.all().forEach(ActivityTracker.instance::unregister)
    FragmentTracker.instance.all().forEach(FragmentTracker.instance::unregister)
    (PrefStore::class.java.getDeclaredField("observers").apply { isAccessible = true }
            .get(PrefStore) as MutableMap<*, *>).keys.removeAll(
            listOf(PrefKey.MyGeo.name, BadgeKey.BadgeMyPlaces.name, BadgeKey.BadgeProfile.name))
}
