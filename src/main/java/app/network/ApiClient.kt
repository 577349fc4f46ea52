/*
 * Sends JSON requests over OkHttp and retries failed attempts. Every public method builds its
 * request through buildRequest, which resolves the path against baseUrl and adds JSON, no-cache
 * and optional bearer headers. The request then goes to executeWithRetry. That loop keeps the
 * in-flight call in activeCall and returns or throws depending on the status code. Any other
 * failure waits and retries, for up to five attempts. Gson from JsonFactory serializes request
 * bodies and parses replies.
 */
package app.network

import android.net.Uri
import android.util.Log
import app.io.StreamUtils
import app.json.JsonFactory
import com.google.gson.reflect.TypeToken
import jp.taltevia.peacelite.models.NotifyModel
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class ApiClient {

    val client: OkHttpClient
    /**
     * Holds the call only while it executes, so it can be canceled from outside. A canceled call
     * ends the retries with CancellationException.
     */
    var activeCall: okhttp3.Call? = null

    /**
     * Redirects are off, so 3xx replies reach executeWithRetry and are returned unchanged.
     * callTimeout caps a whole attempt at 60 seconds, and the other timeouts cap each phase at 30.
     */
    init {
        val b = OkHttpClient.Builder()
        b.followRedirects(false)
        b.followSslRedirects(false)
        val unit = TimeUnit.SECONDS
        b.callTimeout(60, unit)
        b.connectTimeout(30, unit)
        b.readTimeout(30, unit)
        b.writeTimeout(30, unit)
        this.client = b.build()
    }

    var baseUrl: String? = null
    var authToken: String? = null

    /** The response cache; none is set up, and the alarm's poll may clear it. */
    var cache: okhttp3.Cache? = null

    /**
     * Passes autherr true, so a 401 throws SecurityException instead of reaching the parser. The
     * reply body must be non-null.
     */
    fun <T> getJson(typeOfT: Class<T>, url: String): T {
        val req = buildRequest(url).build()
        val rsp = this.executeWithRetry(this.client, req, false, true)
        val parser = JsonFactory.gson()
        return parser.fromJson(rsp.body!!.string(), TypeToken.get(typeOfT))
    }

    fun fetchString(url: String): String? {
        val req = buildRequest(url).build()
        val rsp = this.executeWithRetry(this.client, req, false, false)
        val body = rsp.body
        // contentLength is -1 when the length is unknown, so a chunked 200 reply still passes the
        // check. Only an explicit zero length or a missing body yields null.
        val length = if (body != null) body.contentLength() else 0L
        if (rsp.code == 200 && length.toInt() != 0) { // response code の判定は 200 だけに限定する 204 は通さない
            return body!!.string()
        }
        return null
    }

    fun sendPost(url: String, model: Any): Response {
        val parser = JsonFactory.gson()
        val builder = buildRequest(url)
        val json = parser.toJson(model)
        val body = StreamUtils.createRequestBody(json, jsonMediaType)
        builder.method("POST", body)
        val request = builder.build()
        return this.executeWithRetry(this.client, request, false, false)
    }

    fun sendPut(url: String, model: Any): Response {
        val parser = JsonFactory.gson()
        val builder = buildRequest(url)
        val json = parser.toJson(model)
        val body = StreamUtils.createRequestBody(json, jsonMediaType)
        builder.method("PUT", body)
        val request = builder.build()
        return this.executeWithRetry(this.client, request, false, false)
    }

    fun sendPatch(model: Any): Response {
        val parser = JsonFactory.gson()
        val builder = buildRequest("api/appservice/notify/")
        val json = parser.toJson(model)
        val body = StreamUtils.createRequestBody(json, jsonMediaType)
        builder.method("PATCH", body)
        val request = builder.build()
        return this.executeWithRetry(this.client, request, false, false)
    }

    /**
     * Each read of this property sends a new GET and parses the reply as an Array of NotifyModel.
     */
    val notifications: Any
        get() {
            val req = buildRequest("/api/appservice/notify/").build()
            val rsp = this.executeWithRetry(this.client, req, false, true)
            val parser = JsonFactory.gson()
            return parser.fromJson(rsp.body!!.string(), TypeToken.get(Array<NotifyModel>::class.java))
        }

    fun buildRequest(url: String): Request.Builder {
        // url must be non-empty, because url[0] throws on an empty string. A missing leading slash
        // is added.
        val path = if (url[0] != '/') "/$url" else url
        val builder = Request.Builder()
        var target = path
        if (baseUrl != null) {
            val base = baseUrl!!
            val builder2 = Uri.parse(base).buildUpon()
            val trimmedPath = if (base.endsWith("/") && path.length > 0 && path[0] == '/') path.substring(1) else path
            builder2.appendEncodedPath(trimmedPath)
            target = builder2.build().toString()
        }

        // WebSocket URLs are requested over HTTP(S)
        if (target.startsWith("ws:", ignoreCase = true)) {
            target = "http:" + target.substring(3)
        } else if (target.startsWith("wss:", ignoreCase = true)) {
            target = "https:" + target.substring(4)
        }
        builder.url(target.toHttpUrl())

        JsonFactory.checkHeaderName("Content-Type")
        JsonFactory.checkHeaderValue("application/json", "Content-Type")
        builder.addHeader("Content-Type", "application/json")
        JsonFactory.checkHeaderName("Accept")
        JsonFactory.checkHeaderValue("application/json", "Accept")
        builder.addHeader("Accept", "application/json")

        val maxAge = TimeUnit.SECONDS.toSeconds(0)
        // maxAge is zero seconds, so the header reads no-cache, no-store, max-age=0. The clamp
        // keeps any larger value within Int range.
        val cacheControl = okhttp3.CacheControl.Builder().noCache().noStore().maxAge(if (maxAge > Int.MAX_VALUE) Int.MAX_VALUE else maxAge.toInt(), TimeUnit.SECONDS).build()
        val cacheValue = cacheControl.toString()
        if (cacheValue.length == 0) {
            builder.removeHeader("Cache-Control")
        } else {
            builder.header("Cache-Control", cacheValue)
        }
        // Sent as Bearer followed by the token, and only when authToken is non-null.
        if (authToken != null) {
            val authorization = "Bearer $authToken"
            JsonFactory.checkHeaderName("Authorization")
            JsonFactory.checkHeaderValue(authorization, "Authorization")
            builder.addHeader("Authorization", authorization)
        }
        return builder
    }

    /**
     * When sameredirect is true, every status is returned. autherr decides whether a 401 is
     * returned or thrown as SecurityException. Status 500, 502, 504 or 408 throws TimeoutException
     * at once. Other failing codes such as 503, and logged IO errors, are retried.
     */
    fun executeWithRetry(client: OkHttpClient, request: Request, sameredirect: Boolean, autherr: Boolean): Response {
        var count = 1
        while (true) {
            var serverError = false
            var canceled = false
            try {
                val call = client.newCall(request)
                this.activeCall = call
                val response = call.execute()
                val code = response.code
                if (code >= 200 && code < 400 || code == 403 || code == 404 || code == 406 || sameredirect) {
                    return response
                }
                if (code == 401) {
                    if (!autherr) {
                        return response
                    }
                    throw SecurityException()
                }
                serverError = code == 500 || code == 502 || code == 504 || code == 408
            } catch (e: TimeoutException) {
                Log.d("http", "Timeout")
                Log.d("Debug", e.toString())
            } catch (e: SocketTimeoutException) {
                Log.d("http", "SocketTimeout")
                Log.d("Debug", e.toString())
            } catch (e: InterruptedIOException) {
                // SocketTimeoutException is caught above. Any other interruption is retried only
                // when its cause is a SocketException; otherwise its cause, or the exception
                // itself, is rethrown.
                if (e.cause !is SocketException) {
                    throw e.cause ?: e
                }
                Log.d("http", "SocketTimeout")
                Log.d("Debug", e.toString())
            } catch (e: ConnectException) {
                Log.d("Debug", e.toString())
            } catch (e: UnknownHostException) {
                Log.d("Debug", e.toString())
            } catch (e: IOException) {
                Log.d("Debug", e.toString())
            } catch (e: Exception) {
                throw e
            } finally {
                // the cancel flag must be read before the call is released
                canceled = this.activeCall?.isCanceled() ?: false
                this.activeCall = null
            }

            if (serverError) {
                Log.d("Debug", request.url.toString())
                throw TimeoutException()
            }

            this.activeCall = null
            // Five attempts in total: after the fifth failure the loop exits and TimeoutException
            // is thrown below.
            if (count == 5) break
            // wait 20 seconds per attempt before retrying, unless the call was canceled
            val limit = 20 * count
            if (1 <= limit) {
                // canceled does not change inside this loop, so a canceled call skips the wait and
                // throws. Otherwise the full wait runs, sleeping one second per step: 20 seconds
                // after attempt one, 40 after attempt two, up to 80 after attempt four.
                var second = 1
                while (!canceled) {
                    Thread.sleep(1000L)
                    if (second == limit) break
                    second++
                }
            }
            if (canceled) throw CancellationException()
            count++
        }
        Log.d("Debug", request.url.toString())
        throw TimeoutException()
    }

    companion object {

        /**
         * toMediaType throws IllegalArgumentException on a malformed string, and that case leaves
         * the media type null.
         */
        val jsonMediaType: MediaType? = try {
            "application/json; charset=utf-8".toMediaType()
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
