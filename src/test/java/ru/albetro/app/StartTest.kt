/*
 * Robolectric tests of the start path: Splash asks for the location permission, offers the
 * location settings or goes straight on, shows Tutorial while its flag is set, and ends at
 * RootLevel. Each test first prepares PhoneServices and points the app at StubServer, then builds
 * Splash, so both are in place when Splash starts. It then drives the main looper through
 * waitUntil and reads the activities started on the ShadowApplication's queue, which each read
 * empties. Every activity it builds is destroyed at the end, so none keeps observing the location
 * in later tests.
 */
package ru.albetro.app

import android.content.Intent
import android.provider.Settings
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import feature.pref.BadgeKey
import feature.ui.activity.RootLevel
import feature.ui.activity.Splash
import feature.ui.activity.Tutorial
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import storage.prefs.local.PrefStore

/**
 * instrumentedPackages makes Robolectric instrument the Play services classes, which the listed
 * shadows need in order to take their place.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class StartTest {
    @Test
    fun splashReachesRootLevel() {
        PhoneServices.prepare()
        StubServer.pointApp()
        // With the tutorial flag false, Splash skips Tutorial;
        // pendingTutorialComesFirstAndSkipClearsIt leaves the flag unset and gets Tutorial first
        // instead.
        PrefStore.put(BadgeKey.ShowTutorialOnStart, false)
        val splash = Robolectric.buildActivity(Splash::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertNextIsRootLevel(app)
        splash.pause().stop().destroy()
    }

    @Test
    fun locationAllowedOnFirstRunOpensOneRootLevel() {
        val splash = splashAskingForLocation()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        PhoneServices.allow(splash)                     // the system's dialog, then "Allow"
        assertTrue(waitUntil(15) { app.peekNextStartedActivity() != null })
        // Runs the looper for one more second with nothing to wait for, so a late second start of
        // RootLevel would still reach the queue and be counted.
        waitUntil(1) { false }
        splash.pause().stop().destroy()                 // RootLevel covers it
        // Drains the queue, since generateSequence stops at the first null; exactly one RootLevel
        // among all the starts means the grant did not open it twice.
        val started = generateSequence { app.nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(1, started.count { it == RootLevel::class.java.name })
    }

    @Test
    fun interruptedLocationRequestGoesOnWithoutALocation() {
        val splash = splashAskingForLocation()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // the system's dialog pauses it, and its dismissal hands back both arrays empty
        splash.pause()
        // Uses the request code Splash itself sent, read from its shadow, so Splash takes this as
        // the answer to its own request.
        splash.get().onRequestPermissionsResult(shadowOf(splash.get()).lastRequestedPermission.requestCode, arrayOf(), IntArray(0))
        splash.resume()
        assertNextIsRootLevel(app)
        splash.pause().stop().destroy()
    }

    @Test
    fun locationSwitchedOffAsksToOpenItsSettingsOrGoesOnWithout() {
        PhoneServices.prepare(locationOn = false)
        StubServer.pointApp()
        PrefStore.put(BadgeKey.ShowTutorialOnStart, false)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Builds a fresh Splash, waits up to the default 20 seconds for the dialog fragment, then
        // clicks the button on the newest dialog, which must be that MaterialDialog.
        fun answer(button: DialogAction): ActivityController<Splash> {
            val splash = Robolectric.buildActivity(Splash::class.java).setup()
            assertTrue(waitUntil { splash.get().supportFragmentManager.findFragmentByTag("LocationDisabledDialog") != null })
            (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(button).performClick()
            return splash
        }
        val first = answer(DialogAction.POSITIVE)       // Настройки, then the main thread runs on
        waitUntil(1) { false }
        // Only the settings action is counted; the first Splash stays open behind it, so it is
        // destroyed before the next one is built.
        val started = generateSequence { app.nextStartedActivity }.map { it.action }.toList()
        assertEquals(1, started.count { it == Settings.ACTION_LOCATION_SOURCE_SETTINGS })
        first.pause().stop().destroy()
        val splash = answer(DialogAction.NEGATIVE)      // Отмена: the start goes on without a location
        assertNextIsRootLevel(app)
        splash.pause().stop().destroy()
    }

    @Test
    fun pendingTutorialComesFirstAndSkipClearsIt() {
        PhoneServices.prepare()
        StubServer.pointApp()
        val splash = Robolectric.buildActivity(Splash::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Read at once, without waitUntil: setup alone must already have started Tutorial, or the
        // next line fails.
        val tutorialIntent = app.nextStartedActivity
        assertEquals(Tutorial::class.java.name, tutorialIntent.component!!.className)
        // Stopped, not destroyed: restart().resume() brings this same Splash back once Tutorial
        // finishes, and only then does it go on to RootLevel.
        splash.pause().stop()
        val tutorial = Robolectric.buildActivity(Tutorial::class.java, tutorialIntent).setup()
        tutorial.get().findViewById<View>(R.id.skip)!!.performClick()
        assertTrue(tutorial.get().isFinishing)
        assertEquals(false, PrefStore.get(BadgeKey.ShowTutorialOnStart))
        tutorial.pause().stop().destroy()
        splash.restart().resume()
        assertNextIsRootLevel(app)
        splash.pause().stop().destroy()
    }

    @Test
    fun nextTurnsPagesAndEndsTutorialOnTheLast() {
        val tutorial = Robolectric.buildActivity(Tutorial::class.java).setup().get()
        val next = tutorial.findViewById<View>(R.id.next)!!
        val pager = tutorial.findViewById<ViewPager2>(R.id.pager)!!
        // Three clicks from page 0 reach page 3, the last; the flag stays true until a fourth
        // click on that page finishes Tutorial and clears it.
        repeat(3) { next.performClick() }
        assertEquals(3, pager.currentItem)
        assertFalse(tutorial.isFinishing)
        assertEquals(true, PrefStore.get(BadgeKey.ShowTutorialOnStart))
        next.performClick()
        assertTrue(tutorial.isFinishing)
        assertEquals(false, PrefStore.get(BadgeKey.ShowTutorialOnStart))
    }

    /** A first start with no location permission yet: Splash asks for it. */
    private fun splashAskingForLocation(): ActivityController<Splash> {
        PhoneServices.prepare(granted = false)
        StubServer.pointApp()
        PrefStore.put(BadgeKey.ShowTutorialOnStart, false)
        val splash = Robolectric.buildActivity(Splash::class.java).setup()
        assertTrue(waitUntil { shadowOf(splash.get()).lastRequestedPermission != null })
        // Drops what setup started, so later checks see only the starts that follow the answer to
        // the request.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        return splash
    }

    private fun assertNextIsRootLevel(app: ShadowApplication) {
        var next: Intent? = null
        // Takes the first started activity and stops there, so RootLevel must be the very next
        // start, not just some later one.
        assertTrue(waitUntil { app.nextStartedActivity?.also { next = it } != null })
        assertEquals(RootLevel::class.java.name, next!!.component!!.className)
    }
}
