/*
 * Holds a row's ViewDataBinding so adapters can set its variables, with the binding's root as the
 * item view.
 */
package adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class BindingHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)
