/*
 * Configures the app-wide image loader. Every request defaults to RGB_565 bitmaps with no disk
 * cache, manifest-declared modules are ignored, and URL fetches go through an OkHttp client.
 */
package quatara.widget.image

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * GlideApp, which PhotoViewWrapper loads through, applies this module before its first request
 * (the build has no annotation processor to generate it).
 */
@GlideModule
class GfGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // RGB_565 halves bitmap memory compared with ARGB_8888 but drops alpha. With
        // DiskCacheStrategy.NONE, each load is fetched and decoded again unless the memory cache
        // still holds it.
        builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.NONE))
    }

    override fun isManifestParsingEnabled(): Boolean {
        // Returning false stops Glide from scanning the manifest for other modules, so only this
        // class configures it.
        return false
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .build()

        // Replace, rather than append, so the 30-second-timeout client serves every GlideUrl.
        registry.replace(
                GlideUrl::class.java,
                InputStream::class.java,
                OkHttpUrlLoader.Factory(client))
    }
}
