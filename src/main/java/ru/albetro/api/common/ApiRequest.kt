package ru.albetro.api.common

import android.os.Handler
import android.os.Looper
import android.util.Log
import core.UiEvent
import app.action.ErrorEvent
import app.action.UrlAction
import app.action.UrlStatus
import app.error.EmptyResult
import app.location.HostConfig
import app.location.LocationThread
import app.location.PrefKey
import storage.prefs.local.PrefStore
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.albetro.api.ApiInterceptor
import ru.albetro.api.organization2.AuthRequest
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Builds the POST parameters, sends them, and reports every outcome to the listener through the
 * main looper. Failures are resent after 10 seconds until the retry counter runs out.
 */
abstract class ApiRequest(
    private val listener: ResponseListener?,
    channel: String,
    private var action: String? = null,
    private val ownerId: String? = null,
    zoonUrlKey: String = ""
) : UiEvent, Callback<ResponseBody> {
    interface ApiService {
        @retrofit2.http.POST("mobile.php")
        fun post(@retrofit2.http.Body params: HashMap<String, Any?>): Call<ResponseBody>
    }

    /**
     * Получить слушателя запроса
     */
    open fun getListener() : ResponseListener? {
        return listener
    }

    /**
     * Получить ActionWord запроса
     */
    open fun getAction() : String? {
        return action
    }
    /**
     * Задать ActionWord запроса
     */
    open fun setAction(action: String?) {
        this.action = action
    }


    /**
     * Получить ид владельца данных запроса
     */
    open fun getOwnerId() : String? {
        return ownerId
    }

    /**
     * Использует ли данный запрос геолокацию
     */
    open fun usesLocation() : Boolean {
        return withLocation
    }

    abstract fun parseResult(body: JsonElement): Any?

    /**
     * для возможного переопределения проверки запроса на наличие ошибок
     * return null, если нет ошибок,
     * return Pair(true, null) если надо финишировать
     * return Pair(true, Error) если надо финишировать и передать ошибку в onError()
     * return Pair(false, true) если надо переотправить запрос
     */
    open fun validateError(element: JsonObject): Pair<Boolean, Any?>?{
        return null
    }

    /**
     * Вызов запроса. может быть переопределён для переиспользования запроса
     */
    override fun invoke() {
        // Any exception while building or sending goes to onError on the main thread instead of
        // propagating to the caller.
        try {
            val params = HashMap<String, Any?>()
            params["sid"] = HostConfig.host
            params["anon_user_id"] = PrefStore.get(PrefKey.UserId)
            params["area"] = requestArea
            if (usesLocation())
                params["lonlat"] = lonLat()
            addParams(params)
            params["action"] = getAction()

            getOwnerId()?.let {
                // For these areas the owner is sent as "id"; all other areas get owner_id with
                // owner_type "organization".
                if (requestArea in arrayOf("organization", "network", "analytics"))
                    params["id"] = it
                else {
                    params["owner_id"] = it
                    params["owner_type"] = "organization"
                }
            }

            // This url only labels the UrlAction and UrlStatus events; the call itself goes to
            // HostConfig.apiUrl.
            url = "https://${getAction()}.${requestArea}.net"
            UrlAction(url)()
            // All requests share one client and one callback pool. Callbacks run on a pool thread,
            // so listeners are reached through a main-looper Handler.
            val retrofit = Retrofit.Builder()
                .baseUrl(HostConfig.apiUrl)
                .client(client)
                .callbackExecutor(callbackExecutor)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            call = retrofit.create(ApiService::class.java)
                .post(params)
            Log.e(javaClass.simpleName, "try call")


            // call is kept so that cancel() and retry() can tell whether the request is still
            // live.
            call?.enqueue(this)
        }catch (e : Exception){
            ErrorEvent(e)()

            Handler(Looper.getMainLooper()).post {
                getListener()?.onError(this, e)
            }
        }

    }

    /**
     * Добавление параметров. Только переопределение
     */

    open fun addParams(src: HashMap<String, Any?>) {
    }


    private val requestArea = channel
    private var retryCount = 0
    private var call: Call<ResponseBody>? = null
    private var withLocation = false

    /**
     * Properties initialize in declaration order: retryCount is set to 0 above, then to 3 here.
     */
    init {
        resetRetries()
    }


    private var url: String = zoonUrlKey



    /**
     * Обработка ответа: при неуспешном коде запрос переотправляется
     */

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        Log.e(javaClass.simpleName, "onResponse $response")
        UrlStatus(url, response.code(), (if (call.isCanceled()) "response with cancel " else "response ") + response.code())()

        // A successful response restores the counter to 3; error statuses keep counting down.
        if (response.isSuccessful) resetRetries()
        if(call.isCanceled()) return

        if (!response.isSuccessful) {
            try {
                val m = JsonParser().parse(response.errorBody()!!.string()).asJsonObject
                // On AUTH_SESSION the request re-authenticates and re-invokes itself on success.
                // If auth fails, only an ErrorEvent is raised and the listener is not told.
                if(m.get("error").asString == "AUTH_SESSION") {
                    AuthRequest(object : ResponseListener {
                        override fun onSuccess(request: ApiRequest, obj: Any?) {
                            this@ApiRequest()
                        }

                        override fun onError(request: ApiRequest, error: Throwable?, obj: Any?) {
                            error?.let {
                                ErrorEvent(it)()
                            }
                        }
                    })()
                    return
                }
                // If first is true and a listener exists, the request finishes with onError
                // carrying second. Otherwise it falls through to retry().
                validateError(m)?.let { result ->
                    if(getListener() != null && result.first) {
                        Handler(Looper.getMainLooper()).post {
                            getListener()?.onError(this, obj = result.second)
                        }
                        return
                    }
                }
            }catch (e : Exception){
                // An error body that is not a JSON object with a string "error" ends here with
                // onError and is not retried.
                Handler(Looper.getMainLooper()).post {
                    getListener()?.onError(this, e)
                }
                return
            }

            retry()
        }else {

            try {
                // A top-level "result" is unwrapped: {"result":[...]} passes the array to
                // parseResult. Any other shape is passed whole.
                var m = JsonParser().parse(response.body()!!.charStream())
                if(m is JsonObject && m.has("result")) {
                    m = m.asJsonObject.get("result")
                }


                val result = parseResult(m)

                Handler(Looper.getMainLooper()).post {
                    getListener()?.onSuccess(this, result)
                }

                EmptyResult()()
            }catch (e : Exception){
                ErrorEvent(e)()

                Handler(Looper.getMainLooper()).post {
                    getListener()?.onError(this, e)
                }
            }
        }

    }

    /**
     * если запрос завершился неудачей - надо переотправить запрос
     */

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        UrlStatus(url, 500, "fail")()
        Log.e(javaClass.simpleName, "onFailure $t")
        ErrorEvent(t)()
        if(call.isCanceled()) return
        // The listener gets onError for every failure, even one that is then resent, and only
        // after retry() returns.
        retry()
        Handler(Looper.getMainLooper()).post {
            getListener()?.onError(this, t)
        }
    }

    // повтор запроса через 10 секунд, пока не исчерпаны попытки
    private fun retry(){
        // Pre-decrement from 3 resends at 2, 1 and 0. The fourth failure reaches -1 and reports
        // onError without an error.
        if(--retryCount < 0){
            Handler(Looper.getMainLooper()).post {
                getListener()?.onError(this)
            }
        }
        else{
            try {
                // This blocks the callback thread for 10 seconds while holding this object's lock.
                synchronized(this) {
                    Thread.sleep(10000)
                }
                // A request cancelled during the wait has a null call and is not resent.
                call ?: return
                invoke()
            } catch (e1: InterruptedException) {
                e1.printStackTrace()
            }

        }


        Log.e(javaClass.simpleName, "tryAgain $retryCount")

    }

    private fun resetRetries(){
        retryCount = 3
    }

    /**
     * The last known location as [longitude, latitude], the order the server's lonlat fields use;
     * null (and so left out of the body) while no location is known.
     */
    protected fun lonLat() = LocationThread.getLatLng()?.let { doubleArrayOf(it.longitude, it.latitude) }

    private companion object {
        val client: OkHttpClient = OkHttpClient.Builder().addInterceptor(ApiInterceptor()).connectTimeout(10, TimeUnit.SECONDS).build()
        // Idle threads end after a minute; a retry's 10 s wait holds only its own thread.
        val callbackExecutor = Executors.newCachedThreadPool()
    }

    /**
     * прервать запрос
     */
    fun cancel(){
        // Only a started call is cancelled. Clearing call also stops a pending retry from
        // resending.
        call ?: return
        Log.e(javaClass.simpleName, "killMePls")
        UrlStatus(url, status = "abort")()
        call?.cancel()
        call = null
    }
}
