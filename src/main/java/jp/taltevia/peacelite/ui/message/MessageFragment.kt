/*
 * Shows messages through a data-bound layout and a view model held by the host activity, the same
 * instance MessageDetailFragment gets when both run in one activity. The binding follows the
 * view's lifecycle, so it needs no explicit teardown when the view goes away, while resume, stop
 * and final destruction are forwarded to the shared view model with exceptions caught.
 */
package jp.taltevia.peacelite.ui.message

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import app.ui.binding.RefreshRecyclerBinding
import jp.taltevia.peacelite.R
import viewmodel.ListViewModel as MessageViewModel

class MessageFragment: Fragment() {

    // The view model is resolved through a lazily obtained store owner
    private val viewModel: MessageViewModel by run {
        val owner = lazy { requireActivity() }
        ViewModelLazy(
            MessageViewModel::class,
            { owner.value.viewModelStore },
            { owner.value.defaultViewModelProviderFactory },
            { owner.value.defaultViewModelCreationExtras }
        )
    }
    lateinit var binding: RefreshRecyclerBinding

//-------------------------------------------------------------------------------------------------
//    初回生成
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_message,container, false)
        // Using the view lifecycle owner ends observation from the binding when the view is
        // destroyed, even if the fragment itself is kept on the back stack.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        return binding.root
    }
//-------------------------------------------------------------------------------------------------

//    onDestroy呼び出し
    override fun onDestroy() {
        super.onDestroy()
        try{
            viewModel.onViewModelDetached()
        }catch (e:Exception){}
    }

    override fun onResume() {
        super.onResume()
        try {
            viewModel.onResume()
        }catch (e:Exception){
            Log.d("Debug",e.toString())
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            viewModel.onStop()
        }catch (e:Exception){}
    }
}
