/*
 * Shows urgent message rows. Each row is inflated from item_urgent as a MessageBinding, then given
 * one UrgentDataModel.MessageModel and the shared urgent view model. AdapterFactory builds it for
 * kind 1, using the RecyclerView's context as lifecycle owner.
 */
package adapter

import androidx.databinding.DataBindingUtil
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import app.ui.binding.MessageBinding
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.UrgentDataModel
import jp.taltevia.peacelite.models.ViewModel
import urgent.data.UrgentDataViewModel as UrgentViewModel

class UrgentMessageAdapter(items: List<Any>?, viewModel: ViewModel?, owner: LifecycleOwner) :
    BindingAdapter(items, viewModel, owner) {

    /**
     * The base class calls this only when items and view model are non-null. Both casts throw if
     * the list holds other models or the view model is of another type.
     */
    override fun bind(holder: BindingHolder, item: Any, viewModel: ViewModel) {
        holder.binding.apply {
            (this as MessageBinding).apply {
                message = (item as UrgentDataModel.MessageModel)
                (viewModel as UrgentViewModel).also {
                    this.viewModel = it
                }
            }
        }
    }

    /**
     * item_urgent must produce a MessageBinding, or this cast fails when the holder is
     * created.
     */
    override fun createBinding(parent: ViewGroup): ViewDataBinding =
        DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context),
            R.layout.item_urgent,
            parent, false
        ) as MessageBinding
}
