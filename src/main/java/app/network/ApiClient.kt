package app.network

import android.net.Uri
import android.util.Log
import app.io.StreamUtils
import app.json.JsonFactory
import app.json.JsonType
import jp.taltevia.peacelite.models.NotifyModel
import S3.A_2
import S3.q_2
import S3.s_2
import S3.t_2
import S3.u_2
import S3.w_2
import S3.x_2
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Builds JSON requests against baseUrl and runs them through executeWithRetry; activeCall holds
 * the in-flight call so its cancel flag can be read afterwards.
 */
class ApiClient {

    val client: u_2
    var activeCall: W3.h_2? = null

    init {
        val b = B.p_2()
        b.d = false
        b.e = false
        val unit = TimeUnit.SECONDS
        b.f = T3.c_2.b(unit)
        b.g = T3.c_2.b(unit)
        b.h = T3.c_2.b(unit)
        b.i = T3.c_2.b(unit)
        this.client = u_2(b)
    }

    var baseUrl: String? = null
    var authToken: String? = null

    /**
     * Uses autherr = true, so a 401 throws SecurityException. A response without a body fails on
     * the !! before parsing.
     */
    fun getJson(typeOfT: Class<*>, url: String): Any {
        val req = buildRequest(url).h()
        val rsp = this.executeWithRetry(this.client, req, false, true)
        val parser = JsonFactory.gson()
        return parser.c(rsp.p!!.p(), JsonType(typeOfT))
    }

    /**
     * Returns null for any code other than 200 and for a body of length 0.
     */
    fun fetchString(url: String): String? {
        val req = buildRequest(url).h()
        val rsp = this.executeWithRetry(this.client, req, false, false)
        val body = rsp.p
        val length = if (body != null) body.b() else 0L
        if (rsp.m == 200 && length.toInt() != 0) { // response code の判定は 200 だけに限定する 204 は通さない
            return body!!.p()
        }
        return null
    }

    fun sendPost(url: String, model: Any): A_2 {
        val parser = JsonFactory.gson()
        val builder = buildRequest(url)
        val json = parser.g(model)
        val body = StreamUtils.createRequestBody(json, jsonMediaType)
        builder.z("POST", body)
        val request = builder.h()
        return this.executeWithRetry(this.client, request, false, false)
    }

    fun sendPut(url: String, model: Any): A_2 {
        val parser = JsonFactory.gson()
        val builder = buildRequest(url)
        val json = parser.g(model)
        val body = StreamUtils.createRequestBody(json, jsonMediaType)
        builder.z("PUT", body)
        val request = builder.h()
        return this.executeWithRetry(this.client, request, false, false)
    }

    /**
     * Always targets the notify path; buildRequest adds the missing leading slash.
     */
    fun sendPatch(model: Any): A_2 {
        val parser = JsonFactory.gson()
        val builder = buildRequest("api/appservice/notify/")
        val json = parser.g(model)
        val body = StreamUtils.createRequestBody(json, jsonMediaType)
        builder.z("PATCH", body)
        val request = builder.h()
        return this.executeWithRetry(this.client, request, false, false)
    }

    val notifications: Any
        get() {
            val req = buildRequest("/api/appservice/notify/").h()
            val rsp = this.executeWithRetry(this.client, req, false, true)
            val parser = JsonFactory.gson()
            return parser.c(rsp.p!!.p(), JsonType(Array<NotifyModel>::class.java))
        }

    fun buildRequest(url: String): w_2 {
        // url must be non-empty, since url[0] throws on an empty string; "abc" becomes "/abc".
        val path = if (url[0] != '/') "/$url" else url
        val builder = w_2()
        var target = path
        if (baseUrl != null) {
            val base = baseUrl!!
            val builder2 = Uri.parse(base).buildUpon()
            val trimmedPath = if (kotlin.text.StringsKt.v(base) && path.length > 0 && path[0] == '/') path.substring(1) else path
            // appendEncodedPath adds the path without percent-encoding, so callers pass an already
            // encoded path.
            builder2.appendEncodedPath(trimmedPath)
            target = builder2.build().toString()
        }

        // WebSocket URLs are requested over HTTP(S)
        if (target.startsWith("ws:", ignoreCase = true)) {
            target = "http:" + target.substring(3)
        } else if (target.startsWith("wss:", ignoreCase = true)) {
            target = "https:" + target.substring(4)
        }
        val urlBuilder = S3.p_2()
        urlBuilder.d(null, target)
        builder.e = urlBuilder.a()

        val headers = builder.i_2 as R0.j_2
        JsonFactory.checkHeaderName("Content-Type")
        JsonFactory.checkHeaderValue("application/json", "Content-Type")
        headers.a("Content-Type", "application/json")
        JsonFactory.checkHeaderName("Accept")
        JsonFactory.checkHeaderValue("application/json", "Accept")
        headers.a("Accept", "application/json")

        // Max age of 0 seconds, clamped to Int.MAX_VALUE before narrowing to Int.
        val maxAge = TimeUnit.SECONDS.toSeconds(0)
        val cacheControl = S3.c_2(true, true, if (maxAge > Int.MAX_VALUE) Int.MAX_VALUE else maxAge.toInt(), -1, false, false, false, -1, -1, false, false, false, null)
        val cacheValue = cacheControl.toString()
        if (cacheValue.length == 0) {
            builder.A("Cache-Control")
        } else {
            builder.w("Cache-Control", cacheValue)
        }
        // Authorization is sent only when a token is set.
        if (authToken != null) {
            val authorization = "Bearer $authToken"
            JsonFactory.checkHeaderName("Authorization")
            JsonFactory.checkHeaderValue(authorization, "Authorization")
            headers.a("Authorization", authorization)
        }
        return builder
    }

    /**
     * Makes at most 5 attempts. Codes 200–399, 403, 404 and 406 are returned, and any code is
     * returned when sameredirect is set. A 401 is returned, or throws SecurityException when
     * autherr is set. Codes 500, 502, 504 and 408 throw TimeoutException at once without a retry.
     * Other codes, and timeout or I/O exceptions, are retried.
     */
    fun executeWithRetry(client: u_2, request: x_2, sameredirect: Boolean, autherr: Boolean): A_2 {
        var count = 1
        while (true) {
            var serverError = false
            var canceled = false
            try {
                val call = W3.h_2(client, request)
                this.activeCall = call
                val response = call.c()
                val code = response.m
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
                if (e.cause !is SocketException) {
                    throw e.cause!!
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
                canceled = this.activeCall?.y ?: false
                this.activeCall = null
            }

            // Server errors skip the wait and the remaining attempts.
            if (serverError) {
                Log.d("Debug", (request.d as q_2).h)
                throw TimeoutException()
            }

            this.activeCall = null
            if (count == 5) break
            // wait 20 seconds per attempt before retrying, unless the call was canceled
            val limit = 20 * count
            // Waits are 20, 40, 60 and 80 s after attempts 1–4, 200 s in total. Cancellation is
            // checked once a second.
            if (1 <= limit) {
                var second = 1
                while (!canceled) {
                    Thread.sleep(1000L)
                    if (second == limit) break
                    second++
                }
            }
            // A cancel seen in finally or during the wait stops retrying with
            // CancellationException.
            if (canceled) throw CancellationException()
            count++
        }
        // Reached only after the fifth failed attempt.
        Log.d("Debug", (request.d as q_2).h)
        throw TimeoutException()
    }

    companion object {

        /**
         * Null when the media type string is rejected with IllegalArgumentException.
         */
        val jsonMediaType: t_2? = try {
            s_2.a("application/json; charset=utf-8")
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
