/*
 * Binds quiz answer rows. Each item is cast to QuizeModel.AnswerModel and set on an AnswerBinding
 * inflated from item_quize, together with the shared QuizViewModel.
 */
package adapter

import app.ui.binding.AnswerItemBinding
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import app.ui.binding.AnswerBinding
import app.home.QuizViewModel
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.QuizeModel
import jp.taltevia.peacelite.models.ViewModel

class AnswerAdapter(items: List<Any>?, viewModelName: ViewModel?, owner: LifecycleOwner) :
    BindingAdapter(items, viewModelName, owner) {

    override fun bind(holder: BindingHolder, item: Any, viewModel: ViewModel) {
        holder.binding.apply {
            (this as AnswerBinding).apply {
                answer =(item as QuizeModel.AnswerModel)
                (viewModel as QuizViewModel).also {
                    this.viewModel =it
                }
            }
        }
    }


    /**
     * The inflated view is wrapped in AnswerItemBinding, which must also be an AnswerBinding or
     * the cast throws when a holder is created; attachToRoot is false so RecyclerView attaches the
     * row itself.
     */
    override fun createBinding(parent: ViewGroup): ViewDataBinding =
        AnswerItemBinding(
            LayoutInflater.from(parent.context).inflate(R.layout.item_quize, parent, false)
        ) as AnswerBinding
}
