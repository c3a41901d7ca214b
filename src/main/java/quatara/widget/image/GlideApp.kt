/*
 * with() makes sure setup has run before it returns Glide.with(view). setup builds the
 * GlideBuilder from the module's options, sets Glide up with it and then registers the module's
 * components. A non-null module marks that this is done, so it happens once per process.
 */
package quatara.widget.image

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.RequestManager

/**
 * Entry point for image requests. Before the first request it sets Glide up with [GfGlideModule]
 * (the default options and the OkHttp loader); the requests themselves are Glide's.
 */
object GlideApp {
    private var module: GfGlideModule? = null

    @JvmStatic
    fun with(view: View): RequestManager {
        setup(view.context)
        return Glide.with(view)
    }

    /**
     * Synchronized, so two first calls from different threads cannot set Glide up twice.
     */
    @Synchronized
    private fun setup(context: Context) {
        if (module != null) return
        // Uses the application context rather than the view's, falling back to the given one when
        // it is null.
        val appContext = context.applicationContext ?: context
        val glideModule = GfGlideModule()
        val builder = GlideBuilder()
        glideModule.applyOptions(appContext, builder)
        // Glide.init must come before Glide.get; otherwise get would build Glide with default
        // options.
        Glide.init(appContext, builder)
        val glide = Glide.get(appContext)
        glideModule.registerComponents(appContext, glide, glide.registry)
        module = glideModule
    }
}
