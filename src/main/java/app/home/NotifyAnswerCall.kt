package app.home

import android.util.Log
import app.alarm.billing.ApiClient
import app.io.readAsString
import app.json.JsonFactory
import app.util.post
import jp.taltevia.peacelite.models.AnswerModel
import jp.taltevia.peacelite.models.AnswerResultModel

/**
 * Returns null for any non-200 response. Exceptions are logged and then rethrown to the caller.
 */
@Throws
suspend fun notifyAnswer(repository: ApiClient, m: AnswerModel): AnswerResultModel? {
    try {
        val r = repository.client.post("api/appservice/notify/", m)
        var model: AnswerResultModel? = null

        if (r.code == 200) {
            var j: String? = null
            model = JsonFactory.getParser().fromJson(AnswerResultModel::class.java, r.body?.let {
                j = it.byteStream().readAsString()
                j
            }) as AnswerResultModel?
        }
        return model
    } catch (e: Exception) {
        Log.d(e.message, e.toString())
        throw e
    }
}
