package ru.albetro.app

import android.content.Intent
import feature.pref.BadgeKey
import feature.ui.activity.RootLevel
import feature.ui.activity.Splash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import storage.prefs.local.PrefStore

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class StartTest {
    @Test
    fun splashReachesRootLevel() {
        PhoneServices.prepare()
        StubServer.pointApp()
        PrefStore.put(BadgeKey.ShowTutorialOnStart, false)
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        assertTrue(waitUntil { app.nextStartedActivity?.also { next = it } != null })
        assertEquals(RootLevel::class.java.name, next!!.component!!.className)
    }
}
