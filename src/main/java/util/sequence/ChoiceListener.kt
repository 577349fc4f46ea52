package util.sequence

import androidx.lifecycle.viewModelScope
import app.alarm.ChoiceViewModel
import app.alarm.SaveQuizRankWithRetryCoroutine
import app.alarm.billing.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Callback of a choice dialog, fixed by kind at construction. Kind 4 is the quiz rank list of a
 * ChoiceViewModel: a picked index (a negative one is a cancel) becomes the selection and is saved
 * on the server.
 */
class ChoiceListener(val kind: Int, val target: Any) : (Int) -> Unit {
    override fun invoke(index: Int) {
        when (kind) {
            4 -> {
                if (index >= 0) {
                    val viewModel = target as ChoiceViewModel
                    viewModel.selectedIndex = index
                    viewModel.selectedLabel.value = ChoiceViewModel.LABELS[index]
                    viewModel.viewModelScope.launch(Dispatchers.Main) {
                        SaveQuizRankWithRetryCoroutine(ApiClient, viewModel)(this)
                    }
                }
            }
        }
    }
}
