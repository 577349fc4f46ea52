/*
 * Posts a CallConfigModel to the settings endpoint and parses a NextTimeModel from the reply. Any
 * status other than 200 gives null. Exceptions are logged at debug level and rethrown.
 */
package app.alarm

import android.util.Log
import app.alarm.billing.ApiClient
import app.io.StreamUtils
import app.json.JsonFactory
import jp.taltevia.peacelite.models.CallConfigModel
import jp.taltevia.peacelite.models.NextTimeModel

suspend fun requestNextTime(api: ApiClient, model: CallConfigModel): NextTimeModel? {
    try {
        val response = api.client.sendPost("api/appservice/setting", model)
        var result: NextTimeModel? = null
        if (response.code == 200) {
            var body: String? = null
            val responseBody = response.body
            if (responseBody != null) {
                body = StreamUtils.readText(responseBody.byteStream())
            }
            // If the response has no body, null is passed to the parser.
            result = JsonFactory.fromJson(NextTimeModel::class.java, body)
        }
        return result
    }
    catch(e: Exception){
        Log.d(e.message,e.toString())
        throw e
    }
}
