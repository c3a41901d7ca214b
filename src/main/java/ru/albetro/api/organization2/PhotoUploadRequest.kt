/*
 * Uploads an image from a content Uri as a Base64 string to the photo upload endpoint and returns
 * the caller's customData with the photo owner and the new photo. setContext and setSource must be
 * called before addParams runs. Without a context no photo parameter is added. With a context but
 * a null source, addParams throws inside the try, which prints the trace and sends a service
 * error. Any error reply also sends a service error before the base handling.
 */
package ru.albetro.api.organization2

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Base64OutputStream

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.io.ByteArrayOutputStream
import java.util.HashMap

import app.error.ServiceError

import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.photo.ZoonPhoto

data class PhotoUploadRequest(val modelResponse: ResponseListener, private var customData: Int = 0, private var src: Uri? = null) : ApiRequest(modelResponse, "photo", "upload") {

    override fun getListener(): ResponseListener? {
        return modelResponse
    }

    fun setCustomData(customData: Int) {
        this.customData = customData
    }

    fun setSource(src: Uri?) {
        this.src = src
    }

    private var context: Context? = null

    fun setContext(context: Context?): PhotoUploadRequest? {
        this.context = context
        return this
    }


    override fun addParams(src: HashMap<String, Any?>) {

        try {
            // this.src is the Uri field, while the parameter src is the params map that shadows
            // it.
            val input = context?.contentResolver?.openInputStream(this.src!!)
            if (input != null) {
                val output = ByteArrayOutputStream()
                val base64Output = Base64OutputStream(output, Base64.DEFAULT)

                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var len = 0
                // Reads chunks until read returns -1 and writes only the bytes read each time, so
                // a short last chunk carries no stale buffer bytes.
                while (len != -1) {
                    len = input.read(buffer)
                    if (len > 0) {
                        base64Output.write(buffer, 0, len)
                    }
                }

                // The Base64 stream must be closed before toByteArray, since closing writes the
                // final padded block; Base64.DEFAULT also inserts line breaks.
                base64Output.flush()
                base64Output.close()
                val encodedImage = output.toByteArray()

                src["photo"] = String(encodedImage)


                output.close()
                input.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ServiceError().send()
        }
    }

    override fun validateError(element: JsonObject): Pair<Boolean, Any?>? {
        ServiceError().send()
        return super.validateError(element)
    }


    /**
     * Owner type, owner id and the photo object are required, and a missing member throws.
     * customData comes back unchanged, so a caller tag of 3 is returned as the first element.
     */
    override fun parseResult(element: JsonElement): Triple<Int, Pair<String, String>, ZoonPhoto?> {
        return Triple(
                customData,
                Pair(
                        element.asJsonObject.get("photo_owner_type").asString,
                        element.asJsonObject.get("photo_owner_id").asString
                ),
                ZoonPhoto(element.asJsonObject.getAsJsonObject("photo"))
        )
    }

}
