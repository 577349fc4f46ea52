/*
 * Posts the setup wizard's data and reads the next call time from the reply, logging every failure
 * before passing it on.
 */
package app.home

import android.util.Log
import app.alarm.billing.ApiClient
import app.io.StreamUtils
import app.json.JsonFactory
import jp.taltevia.peacelite.models.NextTimeModel
import jp.taltevia.peacelite.models.SetupModel

/**
 * Returns a parsed NextTimeModel only on HTTP 200. Every other outcome throws.
 */
suspend fun postSetup(apiClient: ApiClient,model: SetupModel): NextTimeModel{
    val response = try {
        // Transport failures are logged and rethrown unchanged.
        apiClient.client.sendPost("/api/appservice/setup/", model)
    }
    catch(e:java.lang.Exception)
    {
        Log.d(e.message,e.toString())
        throw e
    }
    // A null body gives a null json string to the parser.
    val body = response.body
    // The second catch also sees the exceptions thrown below it, so status failures are logged as
    // well.
    try {
        when(response.code){
            200 -> {
                // readText closes the body stream once it has read it.
                val json = body?.let { StreamUtils.readText(it.byteStream()) }
                val resultModel = JsonFactory.fromJson(
                    NextTimeModel::class.java,
                    json
                )
                // An empty or missing body parses to null, and !! turns that into a
                // NullPointerException.
                return resultModel!!
            }
            // The message of the 401 exception is the response body text. Any other status becomes
            // UnsupportedOperationException.
            401 -> throw IllegalAccessException(body?.let { StreamUtils.readText(it.byteStream()) })
            else -> throw UnsupportedOperationException()
        }
    }
    catch(e:java.lang.Exception)
    {
        Log.d(e.message,e.toString())
        throw e
    }
}
