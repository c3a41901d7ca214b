/*
 * Opens a server session using either a stored social network type or a stored login and password,
 * and writes the reply into shared app state. addParams picks the action before sending.
 * parseResult stores sid in HostConfig.host, the user id in the UserId preference and, when
 * present, the city in CityStore.cityId.
 */
package ru.albetro.api.organization2

import com.google.gson.JsonElement

import java.util.HashMap

import app.location.CityStore
import app.location.HostConfig
import app.location.LocationThread
import app.location.PrefKey
import storage.prefs.local.PrefStore

import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener

data class AuthRequest(val modelResponse: ResponseListener) : ApiRequest(modelResponse, "auth", "session") {

    override fun getListener(): ResponseListener? {
        return modelResponse
    }

    override fun parseResult(element: JsonElement): Boolean {
        val jsonObject = element.asJsonObject

        HostConfig.host = jsonObject.get("sid").asString

        // A missing or non-string anon_user_id becomes an empty string, which is stored unless
        // user_id is readable.
        var userId: String = try {
            jsonObject.get("anon_user_id").asString
        } catch (e: Exception) {
            ""
        }

        // the anonymous id stays when there is no user id
        try {
            userId = jsonObject.get("user_id").asString
        } catch (e: Exception) {

        }

        PrefStore.put(PrefKey.UserId, userId)

        // City is optional; when it is absent or unreadable, CityStore.cityId keeps its earlier
        // value.
        try {
            CityStore.cityId = jsonObject.get("city").asString
        } catch (e: Exception) {

        }

        return true
    }


    override fun addParams(src: HashMap<String, Any?>) {
        val loginType = PrefStore.get(PrefKey.UserAuthLoginType)
        // The stored login type is compared with the enum names Vk and Fb. Any other value,
        // including none, falls through to the login and password branch. The social branches send
        // only the lowercased type, for example vk.
        if (loginType == SocialNetwork.Vk.name) {
            setAction("social")

            src["type"] = SocialNetwork.Vk.name.lowercase()
        } else if (loginType == SocialNetwork.Fb.name) {
            setAction("social")

            src["type"] = SocialNetwork.Fb.name.lowercase()
        } else {
            setAction("session")

            src["login"] = PrefStore.getString(PrefKey.Login)
            src["password"] = PrefStore.getString(PrefKey.Password)
        }

        src["lonlat"] = lonLat()
    }
}
