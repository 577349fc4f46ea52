/*
 * Executes an OkHttp request on the IO dispatcher through the activity's API client. It then calls
 * exactly one of the two callbacks in the caller's coroutine context once the response or failure
 * is known.
 */
package app.action

import jp.taltevia.peacelite.RetryActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

// リクエストを実行し、成功すれば onValid、失敗または例外なら onInvalid を呼ぶ
suspend fun CoroutineScope.retryCheck(activity: RetryActivity, request: okhttp3.Request, onValid: () -> Unit, onInvalid: () -> Unit) {
      val check = async(context = Dispatchers.IO) {
      try {
          return@async activity.apiClient.client.newCall(request).execute()
      } catch (ex: Exception) {
          return@async null
      }

  }

    val ret = check.await()

    if (ret != null && ret.isSuccessful) {
        onValid()
    }
    else {
        onInvalid()
    }
}
