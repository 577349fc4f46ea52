/*
 * Displays the terms screen as a data-bound layout backed by a view model scoped to this fragment,
 * with no listeners or argument handling of its own. Its lifecycle callbacks only relay resume,
 * stop and final destruction to the view model, and on view destruction unbind the layout and drop
 * its lifecycle owner so the binding stops referencing the fragment. Exceptions from each relayed
 * call are caught; only those from onResume are logged, under the tag "Debug".
 */
package jp.taltevia.peacelite.ui.login

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.ui.binding.ScrollPanelBinding
import jp.taltevia.peacelite.R
import app.purchase.PurchaseViewModel

class TermsFragment : Fragment() {

    private val viewModel: PurchaseViewModel by viewModels()
    lateinit var binding: ScrollPanelBinding

//-------------------------------------------------------------------------------------------------
//    初回生成
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_terms, container, false)
        binding.lifecycleOwner = this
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

    override fun onDestroyView() {
        super.onDestroyView()
        try{
            binding.unbind()
        }catch (e:Exception){}
        try{
            binding.lifecycleOwner = null
        }catch (e:Exception){}
    }

    override fun onResume() {
        super.onResume()
        try {
            viewModel.onResume()
        }catch (e:java.lang.Exception){
            Log.d("Debug",e.toString())
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            viewModel.onStop()
        }catch (e:java.lang.Exception){}
    }

}
