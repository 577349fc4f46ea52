/*
 * Posts an answer to the notify endpoint and parses a 200 reply body into a result model. Any
 * other status returns null instead of throwing.
 */
package app.home

import android.util.Log
import app.alarm.billing.ApiClient
import app.io.StreamUtils
import app.json.JsonFactory
import jp.taltevia.peacelite.models.AnswerModel
import jp.taltevia.peacelite.models.AnswerResultModel

@Throws
suspend fun notifyAnswer(repository: ApiClient, m: AnswerModel): AnswerResultModel? {
    try {
        val r = repository.client.sendPost("api/appservice/notify/", m)
        var model: AnswerResultModel? = null

        if (r.code == 200) {
            var j: String? = null
            model = JsonFactory.fromJson(AnswerResultModel::class.java, r.body?.let {
                j = StreamUtils.readText(it.byteStream())
                j
            })
        }
        return model
    } catch (e: Exception) {
        // Logs the failure and rethrows it, so the send-answer coroutine still sees it and shows
        // its retry page.
        Log.d(e.message, e.toString())
        throw e
    }
}
