/*
 * Builds the RecyclerView adapter for one of four list kinds, chosen by an integer. It casts the
 * untyped LiveData value and view model to the types that adapter expects. It implements a
 * no-argument function type, so callers invoke it to get the adapter. Kinds 0 and 2 both build
 * MessageAdapter, for message rows and notify rows respectively; kind 1 builds
 * UrgentMessageAdapter, and any other value builds AnswerAdapter.
 */
package adapter

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.home.QuizViewModel
import jp.taltevia.peacelite.models.MessageModel
import jp.taltevia.peacelite.models.NotifyModel
import jp.taltevia.peacelite.models.QuizeModel
import jp.taltevia.peacelite.models.UrgentDataModel
import jp.taltevia.peacelite.models.ViewModel
import viewmodel.ListViewModel as MessageViewModel
import app.model.NotifyViewModel
import urgent.data.UrgentDataViewModel as UrgentViewModel

/**
 * Generic list casts are unchecked at runtime, so a list of the wrong element type passes here and
 * fails later in an adapter's bind.
 */
@Suppress("UNCHECKED_CAST")
class AdapterFactory(
    private val items: LiveData<*>?,
    private val viewModel: ViewModel?,
    private val recyclerView: RecyclerView,
    private val kind: Int
) : () -> Any? {

    override fun invoke(): Any? {
        // recyclerView.context must be a LifecycleOwner, or the cast throws. Every branch requires
        // non-null items.
        return when(kind) {
            0 -> MessageAdapter(
                items!!.value!! as List<MessageModel>,
                (viewModel as MessageViewModel),
                (recyclerView.context as LifecycleOwner), kind )
            1 -> UrgentMessageAdapter(
                items!!.value!! as List<UrgentDataModel.MessageModel>,
                (viewModel as UrgentViewModel),
                (recyclerView.context as LifecycleOwner))
            // Passes 1 rather than kind, so MessageAdapter takes its non-zero branch: item_notify
            // layout, NotifyModel items and NotifyViewModel.
            2 -> MessageAdapter(
                items!!.value!! as List<NotifyModel>,
                (viewModel as NotifyViewModel),
                (recyclerView.context as LifecycleOwner), 1 )
            else -> AnswerAdapter(
                items!!.value as List<QuizeModel.AnswerModel>?,
                (viewModel as QuizViewModel?),
                (recyclerView.context as LifecycleOwner))
        }
    }
}
