/*
 * Posts an urgent model to api/appservice/urgent/. A successful response returns true, a 401
 * throws IllegalAccessException carrying the response body text, and any other status returns
 * false; every exception is logged and rethrown.
 */
package urgent.data

import android.util.Log
import app.alarm.billing.ApiClient
import app.io.StreamUtils
import jp.taltevia.peacelite.models.UrgentModel

internal suspend fun ApiClient.sendUrgentTask(model: UrgentModel): Boolean
{
    try {
        val result = client.sendPost("api/appservice/urgent/", model)
        if (result.isSuccessful) {
            return true
        } else if (result.code == 401) {
            throw IllegalAccessException(result.body?.let { StreamUtils.readText(it.byteStream()) })
        } else {
            return false
        }
    } catch (tr: Exception) {
        Log.d(tr.message, tr.toString())
        throw tr
    }
}
