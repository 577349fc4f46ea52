package app.alarm

import android.util.Log
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.CallConfigModel

/**
 * GET setting. Failures are logged and reach the caller.
 */
fun fetchCallConfig(api: ApiClient): CallConfigModel {
    try {
        return api.client.getJson(CallConfigModel::class.java, "api/appservice/setting/")
    } catch (e: Exception) {
        Log.d(e.message, e.toString())
        throw e
    }
}
