/*
 * Drives the app through its screens in a single Robolectric run while keeping its own back stack
 * of activity controllers. start builds the first intent and hands it to open. open resolves the
 * intent through the package manager, pauses and stops the current top, and pushes a newly set-up
 * controller. step then runs up to the steps property's count: it waits for the top to start
 * another activity, ask for a permission or finish, records the top with show, and acts on the
 * first of those that happened, or else taps next.
 */
package ru.albetro.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the stub server, then the launcher activity as a phone would,
 * resolved through the manifest (or, given -Dlink=URL, the activity that the manifest names for
 * that link), and follows the app as it goes on. For each activity that opens it prints the name
 * and the texts it shows and saves a PNG of its window under target/start/. It plays the phone's
 * part that is missing here (Google Play services and a location: see PhoneServices), allows the
 * location when the app asks for it, and taps "next" where a screen waits for it, as a person would
 * on the tutorial.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class AppStart {
    /**
     * The directory is created when the test class is constructed, so saving a PNG never meets a
     * missing directory.
     */
    private val out = File("target/start").apply { mkdirs() }
    /**
     * The last element is the activity in front; when it finishes, it is popped and the one below
     * is resumed.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * Counts the windows shown, giving each saved file a sortable number prefix.
     */
    private var shown = 0

    @Test
    fun start() {
        PhoneServices.prepare(granted = false)
        StubServer.pointApp()
        println("stub server: ${StubServer.url}")
        // A blank link counts as no link at all.
        val link = System.getProperty("link")?.takeIf { it.isNotBlank() }
        val intent = if (link == null) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            // The {stub} placeholder becomes the stub server's URL without its trailing slash, so
            // a link written as {stub}/path ends up with a single slash.
            Intent(Intent.ACTION_VIEW, Uri.parse(link.replace("{stub}", StubServer.url.trimEnd('/'))))
        }.setPackage(RuntimeEnvironment.getApplication().packageName)
        open(intent)
        // The default is twelve steps unless the steps property says otherwise, and the run ends
        // early as soon as step returns false.
        val steps = (System.getProperty("steps") ?: "12").toInt()
        repeat(steps) { if (!step()) return }
    }

    private fun open(intent: Intent) {
        val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)
            ?: error("no activity in the manifest for $intent")
        // An explicit component lets buildActivity create exactly the resolved class.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
        // As on a phone, the covered activity goes through pause and stop before the new one is
        // created.
        stack.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.activityInfo.name) as Class<Activity>
        // setup takes the new activity through create, start and resume, leaving it visible.
        stack.add(Robolectric.buildActivity(type, intent).setup())
    }

    /** Waits for the top activity to go on, shows it, and follows it; false when the app stays put. */
    private fun step(): Boolean {
        val top = stack.last()
        val application = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        // Waits up to 8 for any of the three outcomes. If none happens, the else branch below
        // looks for a next button instead.
        waitUntil(8) {
            // The system's permission dialog is played below, not opened.
            next = application.nextStartedActivity?.takeIf { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
            next != null || top.get().isFinishing || asked(top.get()) != null
        }
        show(top.get())
        val asked = asked(top.get())
        when {
            // next!! is needed because a var captured by the lambda cannot be smart-cast. A new
            // activity takes precedence over a pending permission or a finishing activity.
            next != null -> open(next!!)
            asked != null -> {
                println("  (allowing ${asked.requestedPermissions.joinToString()})")
                // The request is remembered before it is allowed, so the next step does not answer
                // it again.
                answered.add(asked)
                PhoneServices.allow(top)
            }
            top.get().isFinishing -> {
                // The finishing activity is torn down and the one below is restarted and resumed.
                // With nothing below it, the run ends.
                top.pause().stop().destroy()
                stack.removeAt(stack.size - 1)
                if (stack.isEmpty()) return false
                stack.last().restart().resume()
            }
            else -> {
                // A screen without a shown next button counts as the app staying put, which ends
                // the run.
                val button = top.get().findViewById<View>(R.id.next) ?: return false
                if (!button.isShown) return false
                println("  (tapping \"${(button as? TextView)?.text ?: "next"}\")")
                button.performClick()
            }
        }
        return true
    }

    /**
     * Holds requests already allowed. asked compares against them by identity, because
     * lastRequestedPermission keeps returning the same request after it has been answered.
     */
    private val answered = ArrayList<Any>()

    /** The activity's permission request that is not answered yet. */
    private fun asked(activity: Activity) =
        shadowOf(activity).lastRequestedPermission?.takeIf { request -> answered.none { it === request } }

    private fun show(activity: Activity) {
        waitUntil(1) { false }                          // the screen's own delayed drawing runs first
        shown++
        val name = activity.javaClass.simpleName
        println("== $name")
        // Keeps each text only once, in the order it was first met.
        val texts = LinkedHashSet<String>()
        collect(activity.window.decorView, texts)
        texts.forEach { println("  $it") }
        val root = activity.window.decorView
        // A window that has not been laid out has no size; it is still printed but not saved.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // For example, the third window shown, if it is Splash, is saved as 03-Splash.png.
            val file = File(out, "%02d-%s.png".format(shown, name))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  [window saved to $file]")
        }
    }

    private fun collect(view: View, texts: MutableSet<String>) {
        // A hidden or fully transparent view hides its whole subtree, so no text beneath it is
        // collected.
        if (!view.isShown || view.alpha == 0f) return
        // Newlines become spaces so that each text prints on a single line.
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
