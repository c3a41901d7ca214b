/*
 * Hosts one fragment whose class name arrives in the bundle the activity is started with. Each
 * route class is an ActivityStarter that adds a SingleFragmentParser naming the fragment class,
 * plus a city where one is given. The Model reads that name back through the same parser and saves
 * it again on serialize, and createFragment builds the fragment by reflection. The fragment is
 * added only on a fresh start. Place taps from it open a place card; other events go to the base
 * activity.
 */
package feature.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import bundle.BundleLoader
import core.UiEvent
import feature.events.PlaceEvent
import feature.navigation.PlaceOpenedCardScreen
import feature.ui.activity.filter.PlaceIdParser
import app.BundleSerializable
import app.action.ActivityStarter
import app.base.BaseActivity
import feature.ui.fragment.impl.single.AboutZoon
import feature.ui.fragment.impl.single.HistoryPageComment
import feature.ui.fragment.impl.single.ListCities
import feature.ui.fragment.impl.single.NotificationSettingsFragment
import ru.albetro.app.R
import ru.albetro.data.ZoonCity

class SingleFragment : BaseActivity<SingleFragment.Model>() {

    class Model : BaseFeatureModel() {

        private val parser = SingleFragmentParser()

        override fun load(vararg bundle: Bundle?): BundleLoader {
            return loadBundles(*bundle)
        }

        fun createFragment(): Fragment {
            // parser.type must be set and must name a class with a no-argument constructor that
            // extends Fragment. Otherwise the !!, Class.forName, newInstance or the cast throws.
            val clazz = Class.forName(parser.type!!)
            return clazz.newInstance() as Fragment
        }

        override fun loadBundles(vararg bundle: Bundle?): BaseFeatureModel {
            parser.readFrom(*bundle)
            return super.loadBundles(*bundle)
        }

        // The fragment type is saved with the rest, so a restored activity still knows it.
        override fun serialize(bundle: Bundle?): Bundle = parser.serialize(super.serialize(bundle))
    }

    override val layoutId: Int
        get() = R.layout.activity_single_fragment

    override val modelClass: Class<Model>
        get() = Model::class.java

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // A restored activity already has its fragment back.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.fragment, viewModel.createFragment())
            commit()
        }
    }

    override fun handleAction(arg: UiEvent) {
        // A place tapped on the "my reviews" page opens its card.
        if (arg is PlaceEvent) PlaceOpenedCardScreen(arg.placeId, PlaceIdParser(arg.placeId), viewModel).push()
        else super.handleAction(arg)
    }

    /**
     * RootLevel.onActivityResult recognises the city list's result by request code 7777. A null
     * city is simply not added.
     */
    class ListCitiesRoute(city: ZoonCity?) : ActivityStarter(
        clz = SingleFragment::class.java,
        requestCode = 7777
    ) {

        init {
            city?.let { addParser(it) }
            addParser(SingleFragmentParser(type = ListCities::class.java.canonicalName))
        }
    }

    /**
     * RootLevel checks for 7778 to learn that the comment page finished with OK.
     */
    class HistoryPageCommentRoute : ActivityStarter(
        clz = SingleFragment::class.java,
        requestCode = 7778
    ) {

        init {
            addParser(SingleFragmentParser(type = HistoryPageComment::class.java.canonicalName))
        }
    }

    class DefaultSingleRoute : ActivityStarter(
        clz = SingleFragment::class.java
    ) {

        init {
            addParser(SingleFragmentParser(type = NotificationSettingsFragment::class.java.canonicalName))
        }
    }

    /**
     * Unlike ListCitiesRoute, the city here is required and is always added.
     */
    class AboutZoonRoute(city: ZoonCity) : ActivityStarter(
        clz = SingleFragment::class.java
    ) {

        init {
            addParser(city)
            addParser(SingleFragmentParser(type = AboutZoon::class.java.canonicalName))
        }
    }

    class SingleFragmentParser(var type: String? = null) : BundleSerializable {

        companion object {
            private const val KEY_TYPE = "SingleFragmentParser.type"
        }

        override fun load(vararg bundle: Bundle?): BundleLoader {
            readFrom(*bundle)
            return this
        }

        override fun serialize(savedInstanceState: Bundle?): Bundle {
            val bundle = savedInstanceState ?: Bundle()
            // A null type is stored as well, so a later read also yields null.
            bundle.putString(KEY_TYPE, type)
            return bundle
        }

        // The last bundle given decides the fragment type
        fun readFrom(vararg savedInstanceState: Bundle?): SingleFragmentParser {
            for (bundle in savedInstanceState) {
                // Each bundle overwrites type, and a null bundle or one without the key resets it
                // to null. Example: readFrom(b1, null) ends with type null even if b1 held a name.
                type = bundle?.getString(KEY_TYPE)
            }
            return this
        }
    }
}
