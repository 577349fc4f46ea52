/*
 * Shows one message from a data-bound layout whose view model belongs to the host activity, so it
 * shares one instance with any other fragment of that activity requesting the same class, such as
 * MessageFragment.
 */
package jp.taltevia.peacelite.ui.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import app.ui.binding.BackButtonBinding
import jp.taltevia.peacelite.R
import viewmodel.ListViewModel as MessageViewModel

/**
 * 共通メッセージ詳細
 */
class MessageDetailFragment : Fragment() {

    // The view model is resolved through a lazily obtained store owner
    private val viewModel: MessageViewModel by run {
        // Deferring the activity lookup matters because this initializer runs when the fragment is
        // constructed, before it is attached, when requireActivity would throw.
        val owner = lazy { requireActivity() }
        ViewModelLazy(
            MessageViewModel::class,
            { owner.value.viewModelStore },
            { owner.value.defaultViewModelProviderFactory },
            { owner.value.defaultViewModelCreationExtras }
        )
    }
    lateinit var binding: BackButtonBinding

//-------------------------------------------------------------------------------------------------
//    初回生成
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_message_detail,container, false)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        return binding.root
    }

//-------------------------------------------------------------------------------------------------

}
