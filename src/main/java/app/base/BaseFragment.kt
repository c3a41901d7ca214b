package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import bundle.BundleLoader
import app.Dispatcher
import app.FragmentEvent
import app.FragmentTracker

abstract class BaseFragment<T : ViewModel> : Fragment(), Dispatcher {
    /**
     * Creation time in nanoseconds serves as the instance id.
     */
    override val instanceId = System.nanoTime().toString()
    /** Can be overridden. */
    protected open val observer: Observer<Any> = Observer<Any> { }

    abstract val layoutId : Int
    abstract val modelClass : Class<T>
    /**
     * Goes through getViewModel, so the model is scoped to this fragment, not the activity.
     */
    val activityViewModel: T get() = getViewModel(modelClass)

    /**
     * Removes the model from the lifecycle and unregisters before calling super.
     */
    override fun onDestroy() {
        (activityViewModel as? androidx.lifecycle.LifecycleObserver)?.let {
            lifecycle.removeObserver(it)
        }
        FragmentTracker.instance.unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, group : ViewGroup?, bundle : Bundle?): View {
        // attachToRoot is false because the fragment manager adds the view itself.
        return inflater.inflate(layoutId, group /*container*/, false)!!
    }

    /**
     * The observer is removed before super.
     */
    override fun onDestroyView() {
        val data = (activityViewModel as? LiveDataSource<Any>)?.liveData
        data?.let {
            it.removeObserver(observer)
        }
        super.onDestroyView()
    }

    /**
     * The model loads from bundle and arguments only after super.onActivityCreated.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        (activityViewModel as? BundleLoader)?.load(bundle, arguments)
    }

    /**
     * Adds the model to the lifecycle before super; onDestroy removes it.
     */
    override fun onCreate(bundle: Bundle?) {
        (activityViewModel as? androidx.lifecycle.LifecycleObserver)?.let {
            lifecycle.addObserver(it)
        }
        super.onCreate(bundle)
    }


    /**
     * Registered in both onResume and onStart; onStop and onDestroy unregister it.
     */
    override fun onResume() {
        super.onResume()
        FragmentTracker.instance.register(this)
    }

    override fun onStart() {
        super.onStart()
        FragmentTracker.instance.register(this)
    }

    override fun onStop() {
        super.onStop()
        FragmentTracker.instance.unregister(this)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val data = (activityViewModel as? LiveDataSource<Any>)?.liveData
        data?.let {
            // Observed with this fragment as owner, so updates stop when it is destroyed.
            it.observe(this, observer)
        }
    }

    /**
     * Events are ignored unless a subclass overrides this.
     */
    override fun dispatch(o: FragmentEvent, arg: Any?) { }

    /**
     * Shows Dialog on UI thread.
     */
    fun showDialog(dialog: DialogFragment) {
        // The activity is read again inside the runnable, so the dialog is skipped if the host is
        // gone by then. The tag is the dialog's simple class name.
        val host = activity
        host?.let {
            it.runOnUiThread {
                activity?.supportFragmentManager?.let {
                    dialog.show(it, dialog.javaClass.simpleName)
                }
            }
        }
    }

    /**
     * Repeated calls with the same class return the same instance for this fragment.
     */
    fun <Model : ViewModel> getViewModel(clazz: Class<Model>): Model {
        return (ViewModelProviders.of(this)).get(clazz)
    }
}
