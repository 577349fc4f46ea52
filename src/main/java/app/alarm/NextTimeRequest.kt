package app.alarm

import android.util.Log
import app.alarm.billing.ApiClient
import app.common.HttpHelper
import app.io.StreamUtils
import app.util.JsonFactory
import jp.taltevia.peacelite.models.CallConfigModel
import jp.taltevia.peacelite.models.NextTimeModel

suspend fun requestNextTime(api: ApiClient, model: CallConfigModel): NextTimeModel? {
    try {
        val response = HttpHelper.post(api.client, "api/appservice/setting", model)
        var result: NextTimeModel? = null
        // The body is parsed only when response.m equals 200; otherwise null is returned.
        if (response.m == 200) {
            val json = JsonFactory.create()
            var body: String? = null
            val responseBody = response.p
            // If response.p is null, body stays null and is still passed to fromJson.
            if (responseBody != null) {
                body = StreamUtils.readString(responseBody.a())
            }
            result = json.fromJson(NextTimeModel::class.java, body) as NextTimeModel?
        }
        return result
    }
    catch(e: Exception){
        // Logged and rethrown, so callers still see the failure.
        Log.d(e.message,e.toString())
        throw e
    }
}
