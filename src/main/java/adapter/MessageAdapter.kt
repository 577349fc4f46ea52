/*
 * One adapter for two row types, picked by the viewType fixed at construction. A viewType of 0
 * binds MessageModel items with the list view model on item_message. Any other value binds
 * NotifyModel items with NotifyViewModel on item_notify. createBinding and bind switch on the same
 * value, so the binding class each one casts to always matches. Every row in one instance
 * therefore has the same type.
 */
package adapter

import androidx.databinding.DataBindingUtil
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import app.ui.binding.MessageViewHolder
import app.ui.binding.NotifyViewHolder
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.MessageModel
import jp.taltevia.peacelite.models.NotifyModel
import jp.taltevia.peacelite.models.ViewModel
import viewmodel.ListViewModel as MessageViewModel
import app.model.NotifyViewModel

class MessageAdapter(items: List<Any>?, viewModelName: ViewModel?, owner: LifecycleOwner, private val viewType: Int,) :
    BindingAdapter(items, viewModelName, owner) {

    /**
     * The override is a when expression, so each branch must evaluate to Unit; a mismatched item
     * or view model type throws ClassCastException here.
     */
    override fun bind(holder: BindingHolder, item: Any, viewModel: ViewModel) =
        when (viewType) {
            0 -> {
                holder.binding.apply {
                    (this as MessageViewHolder).apply {
                        model =(item as MessageModel)
                        (viewModel as MessageViewModel).also {
                            this.viewModel =it
                        }
                    }
                }
                // The apply block returns the binding, so Unit is needed to give this branch the
                // Unit type the override declares.
                Unit
            }
            else -> {
                holder.binding.apply {
                    (this as NotifyViewHolder).apply {
                        model =item as NotifyModel
                        (viewModel as NotifyViewModel).also {
                            this.viewModel =it
                        }
                    }
                }
                Unit
            }
        }


    /**
     * The cast checks that the layout produced the expected binding class, so a mismatch fails
     * when the holder is created rather than at bind.
     */
    override fun createBinding(parent: ViewGroup): ViewDataBinding =
        when (viewType) {
            0 -> DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context),
                R.layout.item_message,
                parent, false
            ) as MessageViewHolder

            else ->  DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context),
                R.layout.item_notify,
                parent, false
            ) as NotifyViewHolder
        }

}
