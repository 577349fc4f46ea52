/*
 * Holds one article, fetched each time the view model resumes; article stays null until the first
 * fetch returns.
 */
package app.status

import androidx.lifecycle.viewModelScope
import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.ArticleModel
import jp.taltevia.peacelite.models.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArticleViewModel() : ViewModel() {
    var article: ArticleModel? = null
    override fun onResume() {
        super.onResume()
        val client = ApiClient
        viewModelScope.launch(Dispatchers.Main) {
            coroutineScope {
                // getArticle("Terms") runs on IO, and the result is assigned back on Main.
                article = withContext(Dispatchers.IO) {
                    client.getArticle("Terms")
                }
            }
        }

    }
}
