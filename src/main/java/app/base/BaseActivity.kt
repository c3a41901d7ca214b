/*
 * Ties a ViewModel to an activity's lifecycle, keeps the activity registered with ActivityTracker
 * while it is visible, and routes incoming UI events. dispatch sends ActivityStarter arguments to
 * start and everything else to handleAction. handleAction turns permission requests, place phone
 * or booking actions, location flags and messages into system calls, dialogs and toasts. Events
 * given to pushAction wait in a stack until the next onResume executes them in push order, and
 * permission results for code 999 return through that queue.
 */
package app.base

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import app.action.ActivityStarter
import app.action.Message2
import app.action.PermissionRequest
import app.action.PermissionResult
import app.ActivityTracker
import bundle.BundleLoader
import app.BundleSerializable
import app.Dispatcher
import app.FragmentEvent
import app.TabModel
import app.error.NullableFlag
import core.UiEvent
import feature.analytics.EventTracker
import feature.db.model.Notification
import feature.dialog.LocationDisabledDialog
import feature.events.OrganizationActionProcessing
import ru.albetro.data.action.OrganizationActionPhone
import ru.albetro.data.action.OrganizationActionReserve
import java.util.Stack

abstract class BaseActivity<T : ViewModel> : AppCompatActivity(), Dispatcher {
    companion object {
        /**
         * Null when the fragment's activity isn't a BaseActivity; the cast to T is unchecked.
         */
        fun <T : ViewModel> viewModelFor(fragment: Fragment): T? {
            val activity = fragment.activity
            // Goes through the activity's viewModel getter, so the fragment gets the same stored
            // instance as the activity.
            val model: T? = if (activity is BaseActivity<*>) {
                activity.viewModel as T
            } else {
                null
            }
            return model
        }
    }

    /**
     * Taken from System.nanoTime at construction, so instances created at different moments get
     * different ids.
     */
    override val instanceId = System.nanoTime().toString()

    /**
     * Actions can come before Activity resume.
     */
    private val pendingActions = Stack<UiEvent>()

    /**
     * Starts at Long.MIN_VALUE; only subclasses can change it.
     */
    protected var pausedAt = Long.MIN_VALUE

    /**
     * Defaults to TabModel through an unchecked cast, so a subclass whose T is another model must
     * override it.
     */
    open val modelClass: Class<T> = TabModel::class.java as Class<T>

    abstract val layoutId: Int

    /**
     * Every read asks ViewModelProviders with the same fixed key, so repeated reads return the
     * instance stored for this activity.
     */
    val viewModel: T
        get() = ViewModelProviders.of(this).get("EmptyBaseModel.ME", modelClass)

    override fun onCreate(bundle: Bundle?) {
        // Registered before super.onCreate; onStart and onResume register again, while onPause and
        // onDestroy unregister.
        ActivityTracker.instance.register(this)
        super.onCreate(bundle)
        val layout = layoutId
        // A layoutId of 0 or below skips setContentView.
        if (layout > 0) {
            setContentView(layout)
        }
        // A LifecycleObserver model is added to the lifecycle here and removed in onDestroy. The
        // model then loads saved state and intent extras; bundle is null on a fresh start.
        val model = viewModel
        (model as? androidx.lifecycle.LifecycleObserver)?.let {
            lifecycle.addObserver(it)
        }
        (model as? BundleLoader)?.load(bundle, intent?.extras)
    }

    override fun onDestroy() {
        (viewModel as? androidx.lifecycle.LifecycleObserver)?.let {
            lifecycle.removeObserver(it)
        }
        super.onDestroy()
        ActivityTracker.instance.unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Unregistered on every pause and registered again in onStart or onResume, so the tracker
        // holds the activity only from start until pause.
        ActivityTracker.instance.unregister(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // 999 matches the request code sent in handleAction; other codes go only to super.
            999 -> {
                // Queued rather than executed, so it runs in the next onResume.
                pushAction(PermissionResult(permissions, grantResults))
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        (viewModel as? BundleLoader)?.load(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        ActivityTracker.instance.register(this)
        Notification.NotificationScheduler.onAppResumed()
        // Runs before super.onResume, in push order because a Stack iterates from its bottom; the
        // stack is emptied only after all have run.
        for (action in pendingActions) {
            action.execute()
        }
        pendingActions.clear()
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        (viewModel as? BundleSerializable)?.serialize(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        ActivityTracker.instance.register(this)
        super.onStart()
    }

    override fun dispatch(o : FragmentEvent, arg : Any?) {
        (arg as? EventTracker)?.attachToActivity(this)
        if (arg is ActivityStarter) {
            arg.start(this)
        }
        else {
            // Any argument that is not an ActivityStarter must be a UiEvent; null or another type
            // throws on this cast.
            handleAction(arg as UiEvent)
        }
    }

    fun pushAction(obj: UiEvent) {
        pendingActions.push(obj)
    }

    open fun handleAction(arg: UiEvent) {
        when (arg) {
            is PermissionRequest -> {
                try {
                    // Code 999 links the answer to onRequestPermissionsResult; if the request
                    // throws, a PermissionResult with null grant results is executed at once
                    // instead of queued.
                    androidx.core.app.ActivityCompat.requestPermissions(this, arg.permissions, 999)
                }
                catch(exception: Exception) {
                    PermissionResult(arg.permissions, null).execute()
                }
            }
            is OrganizationActionProcessing -> when (val action = arg.data) {
                // A place's phone or booking link, from the card or from a list of places.
                is OrganizationActionPhone -> Navigator.dial(this, if (action.data.startsWith("tel:")) action.data else "tel:" + action.data)
                is OrganizationActionReserve -> Navigator.openInBrowser(this, action.data)
            }
            is NullableFlag -> when {
                // No location provider is on: the dialog asks, and its Настройки comes back as true.
                arg.isNull -> runOnUiThread { LocationDisabledDialog().show(supportFragmentManager, LocationDisabledDialog::class.java.simpleName) }
                // When the flag is neither null nor true, nothing happens.
                arg.isTrue -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            is Message2 -> {
                // Resolved into text and shown on the UI thread, since the event may arrive from
                // another thread.
                this.runOnUiThread { showToast(arg.resolve(resources)) }
            }
        }
    }

    /**
     * Overridable; the default shows a long toast centred on screen.
     */
    open fun showToast(srt: String) {
        val toast = Toast.makeText(this, srt, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
