/*
 * Base RecyclerView adapter for data-binding rows. Subclasses supply createBinding for new holders
 * and bind to fill one row, while this class handles counting and the order of binding steps. Both
 * items and viewModel are mutable and nullable, and a null list shows no rows.
 */
package adapter

import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import jp.taltevia.peacelite.models.ViewModel

abstract class BindingAdapter(
    var items: List<Any>?,
    var viewModel: ViewModel?,
    val owner: LifecycleOwner
) :
    RecyclerView.Adapter<BindingHolder>() {

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder {
        val binding = createBinding(parent)
        return BindingHolder(binding)
    }

    abstract fun bind(holder: BindingHolder, item: Any, viewModel: ViewModel)

    abstract fun createBinding(parent: ViewGroup): ViewDataBinding

    /**
     * Nothing is bound when either items or viewModel is null. Pending bindings are executed at
     * once so the row shows its values before it is drawn. The lifecycle owner is then set so
     * LiveData expressions in the layout observe it.
     */
    override fun onBindViewHolder(holder: BindingHolder, position: Int) {
        items?.let { items ->
            viewModel?.let { viewModel ->
                val item = items[position]
                bind(holder, item, viewModel)

                holder.binding.apply {
                    executePendingBindings()
                    lifecycleOwner = owner
                }
            }
        }
    }
    //for refresh
    fun refresh() {
        // With a non-null list, the first itemCount rows are marked changed, and then the whole
        // data set is notified; with a null list only the full notice is sent.
        items?.let {
            notifyItemRangeChanged(0, itemCount)
        }
        notifyDataSetChanged()
    }
}
