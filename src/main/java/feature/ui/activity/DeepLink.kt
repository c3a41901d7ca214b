/*
 * Resolves an incoming link to one of the app's screens, using a web page as a fallback. onCreate
 * normalises the link and collects analytics parameters. It then either opens the root screen at
 * once or calls loadLink, which shows the toolbar and progress bar and asks DeepLinkModel to
 * resolve the URL. The model's answer comes back through dataObserver. While the toolbar is still
 * visible, that answer either routes to a screen or reveals the WebView with an error message.
 * Once the WebView is showing, a later answer instead asks for confirmation in a dialog, and the
 * confirmation returns through handleAction.
 */
package feature.ui.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import bundle.BundleLoader
import app.BundleSerializable
import core.UiEvent
import app.action.Message2
import app.base.BaseActivity
import app.base.Navigator
import com.google.android.gms.common.wrappers.InstantApps
import com.yandex.metrica.YandexMetrica
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.analytics.EventTracker
import feature.events.OpenInAppConfirmed
import feature.navigation.CardNetworkScreen
import feature.navigation.PlaceOpenedCardScreen
import feature.navigation.RootLevelScreen
import feature.navigation.SearchResultScreen
import feature.dialog.OpenInAppDialog
import feature.ui.activity.filter.DeepLinkModelParser
import feature.ui.activity.filter.PlaceIdParser
import feature.ui.activity.filter.TabModelParser
import app.filter.SearchTags
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.organization2.DeepLinkParser
import ru.albetro.api.organization2.DeepLinkRequest
import ru.albetro.api.organization2.DeepLinkType
import ru.albetro.app.R

class DeepLink : BaseActivity<DeepLink.DeepLinkModel>() {

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private val openInAppDialog = OpenInAppDialog()
    /**
     * Analytics parameters gathered in onCreate and sent as one event. The list is cleared after
     * sending, so only the first answer adds a type and triggers an event.
     */
    private val params = arrayListOf<Pair<String, Any?>>()
    /**
     * Last resolved link, kept so routeToScreen can run later when the dialog is confirmed.
     */
    private var currentData: DeepLinkParser? = null
    /**
     * Set once a screen has been opened for the link; this activity then finishes when it stops.
     */
    private var openLink = false
    private val toolbar: View? get() = findViewById(R.id.toolbar)

    /**
     * A null value means the model could not resolve the link (see DeepLinkModel.onError); a
     * non-null value is the resolved target.
     */
    private val dataObserver: Observer<DeepLinkParser> = object : Observer<DeepLinkParser> {
        override fun onChanged(data: DeepLinkParser?) {
            if (data == null) {
                // The toolbar is hidden once the WebView is shown, so errors for links tapped
                // inside the page are ignored here.
                if (checkContentVisible().not()) return
                if (params.isNotEmpty()) {
                    params.add("type" to "error")
                    sendAnalyticsEvent()
                }
                runOnUiThread(object : Runnable {
                    override fun run() {
                        toolbar?.visibility = View.GONE
                        progressBar?.visibility = View.GONE
                        webView?.visibility = View.VISIBLE
                        // Shows the page at the stored path, which is the last URL passed to
                        // loadLink.
                        webView?.loadUrl(viewModel.bundles.path ?: "")
                        Message2(R.string.deep_link_unparceble)
                            .push()
                    }
                })
            } else {
                if (params.isNotEmpty()) {
                    params.add("type" to data.type.name)
                    sendAnalyticsEvent()
                }
                currentData = data
                // Visible toolbar means the loading state from loadLink, so the link came from the
                // intent and routes directly. Otherwise it came from a page link, and the user is
                // asked first.
                if (checkContentVisible()) {
                    openLink = true
                    routeToScreen()
                } else try {
                    openInAppDialog
                        .show(supportFragmentManager, openInAppDialog.javaClass.simpleName)
                } catch (exc: java.lang.Exception) {
                    exc.printStackTrace()
                }
            }
        }
    }


    override val layoutId = R.layout.activity_deep_link
    override val modelClass = DeepLinkModel::class.java

    /**
     * The toolbar's visibility doubles as the loading-state flag that loadLink sets and the error
     * branch clears.
     */
    private fun checkContentVisible() = toolbar?.visibility == View.VISIBLE


    private fun routeToScreen() {
        // Does nothing until a link has been resolved. Types other than the four handled ones are
        // ignored.
        currentData?.let {
            val city = it.city
            val category = it.category
            // Only the non-null values among city, category and tags are passed to the screen
            // constructors.
            val tags = it.tags?.let { SearchTags(it) }
            when (it.type) {
                DeepLinkType.organization -> it.id?.let { orgId ->
                    PlaceOpenedCardScreen(
                        orgId,
                        PlaceIdParser(orgId),
                        TabModelParser(it.currentBlock, it.currentBlockId),
                        *listOfNotNull(city, category, tags).toTypedArray()
                    ).push()
                }

                DeepLinkType.network -> it.id?.let { orgId ->
                    CardNetworkScreen(
                        orgId, city,
                        TabModelParser(it.currentBlock, it.currentBlockId),
                        *listOfNotNull(category, tags).toTypedArray()
                    ).push()
                }

                DeepLinkType.search -> SearchResultScreen(city!!, category, tags).push()
                DeepLinkType.categories -> RootLevelScreen(*listOfNotNull(city).toTypedArray()).push()
                else -> Unit
            }
        }
    }

    /**
     * Copies every collected pair into one event, tracks it and empties the list, so the next call
     * sends nothing unless new pairs were added.
     */
    private fun sendAnalyticsEvent() {
        val event = EventTracker(AnalyticsEvent.dl_continue_action)
        params.forEach {
            event.addParam(it.first, it.second)
        }
        event.track()
        params.clear()
    }

    /**
     * Walks back through the WebView history before leaving the activity.
     */
    override fun onBackPressed() {
        if (webView?.canGoBack() == true)
            webView?.goBack()
        else
            super.onBackPressed()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.title = getString(R.string.empty)
        // The normalised URL is also the first analytics parameter.
        val link = intent.let {
            buildUrl(it)
                .also { params.add("url" to it) }
        }
        var useWebView = true
        Log.w("DeepLink", "create = $link")
        intent.extras?.let { extras ->
            extras.keySet().forEach {
                // Only the key text before the first dot is used as the parameter name, so a key
                // "a.b.c" becomes "a".
                val name = it.split(".").first()
                val value = extras.get(it)
                params.add(name to value)
            }
        }
        InstantApps.isInstantApp(this).also {
            params.add("instant" to it)
        }
        try {
            val data = intent.data
            val path = data?.path
            val query = data?.query
            // A link with a blank path but a query, or a bare site address, opens the root screen
            if (path?.isBlank() == true && query?.isNotBlank() == true
                || link == "https://catalog.example" || link == "https://catalog-ua.example"
                || link == "https://catalog-by.example" || link == "https://catalog-uz.example"
                || link == "https://catalog-kz.example" || link == "https://catalog-az.example"
            ) {
                openLink = true
                // This branch skips setting up the WebView, so webView and progressBar stay null
                // and the later null-safe calls do nothing.
                useWebView = false
                // Sends the parameters now, because no model answer will be requested for this
                // link.
                sendAnalyticsEvent()
                RootLevelScreen().push()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        when {
            useWebView -> {
                webView = findViewById(R.id.webView)
                progressBar = findViewById(R.id.progress_bar)
                webView!!.settings.javaScriptEnabled = true
                webView!!.webViewClient = DeepLinkWebViewClient()
                loadLink(link)
            }
        }

        // Reports an app open only on a fresh start, not after recreation; onNewIntent reports
        // every new link.
        if (savedInstanceState == null)
            YandexMetrica.reportAppOpen(this)

        viewModel.liveData.observe(this, dataObserver)
    }

    override fun onDestroy() {
        viewModel.liveData.removeObserver(dataObserver)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // The new extras are merged into the model bundles, but no analytics parameters are
            // collected, since params stays empty after the first send.
            viewModel.addBundles(it.extras)
            YandexMetrica.reportAppOpen(this)
            loadLink(buildUrl(it))
        }
    }

    override fun onStop() {
        super.onStop()
        // A screen was pushed for the link, so this activity closes once it is hidden.
        if (openLink) finish()
    }

    override fun onResume() {
        super.onResume()
        EventTracker(ScreenName.src_deep_link).track()
    }

    private inner class DeepLinkWebViewClient : WebViewClient() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            return this.shouldOverrideUrlLoading(view, url)
        }

        /**
         * Returning true stops the WebView from loading the URL; returning false lets it load.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            when {
                url.startsWith("https://play.google.com/store/apps/details?id=ru.albetro.app") ->
                    Navigator.openInBrowser(this@DeepLink, url)
                // Any HTTP(S) URL containing the catalog name is also sent for resolution while
                // the page keeps loading. If it resolves, the observer shows the confirmation
                // dialog.
                url.lowercase().contains("catalog") && (url.startsWith("http") || url.startsWith("https")) -> {
                    requestLink(url)
                    return false
                }
                url.startsWith("tel") -> Navigator.dial(this@DeepLink, url)
                else -> {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Resets the screen to the loading state and records the URL as the fallback page before
     * requesting it.
     */
    private fun loadLink(url: String) {
        toolbar?.visibility = View.VISIBLE
        progressBar?.visibility = View.VISIBLE
        webView?.visibility = View.GONE
        viewModel.bundles.path = url
        requestLink(url)
    }

    @SuppressLint("DefaultLocale")
    private fun buildUrl(intent: Intent): String {
        return intent.data?.toString()
            ?.replace("http://", "")
            ?.replace("https://", "")
            ?.lowercase()
            .let {
                if (it == null)
                    "catalog.example"
                else if (it.endsWith("/"))
                    it.substring(0, it.length - 1)
                else
                    it
            }.let {
                "https://$it"
            }
    }

    /**
     * The dialog's confirmation routes to the last resolved link; all other events go to the base
     * class.
     */
    override fun handleAction(arg: UiEvent) {
        when (arg) {
            is OpenInAppConfirmed -> routeToScreen()
            else -> super.handleAction(arg)
        }
    }

    private fun requestLink(uri: String) {
        viewModel.requestLink(uri)
    }

    /**
     * Holds the link bundles and runs one resolution request at a time through the base class,
     * which publishes results on liveData.
     */
    class DeepLinkModel : SingleLiveModelResponse<DeepLinkRequest, DeepLinkParser>(),
        BundleSerializable {

        val bundles =
            DeepLinkModelParser()

        override fun load(vararg bundle: Bundle?): BundleLoader {
            // Returns the model itself as the loader after merging every given bundle.
            return addBundles(*bundle).let { this }
        }

        fun requestLink(path: String) {
            // Each call takes the request from the base class, sets the URI and executes it.
            getRequest().also { req ->
                req.setUri(path)
            }.execute()
        }

        fun addBundles(vararg bundle: Bundle?): DeepLinkModel {
            // Null bundles are skipped; each remaining one is merged into bundles in order.
            bundle.filterNotNull().forEach {
                bundles.load(it)
            }
            return this
        }

        override fun createRequest(): DeepLinkRequest {
            return DeepLinkRequest(this)
        }

        override fun serialize(bundle: Bundle?): Bundle {
            return bundles.serialize(bundle ?: Bundle())
        }

        override fun onError(request: ApiRequest, exception: Throwable?, data: Any?) {
            // An error without an exception whose data is true is treated as "unresolvable link"
            // and posted as null, which triggers the WebView fallback. Any other error goes to the
            // base handling.
            if (exception == null && data == true) {
                liveData.postValue(null)
            } else {
                super.onError(request, exception, data)
            }
        }
    }
}
