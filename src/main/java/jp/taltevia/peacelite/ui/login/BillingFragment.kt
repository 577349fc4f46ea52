/*
 * Shows the billing screen from a data-bound layout whose view model is scoped to this fragment,
 * and wires its restore button to a purchase restore call. The fragment's lifecycle callbacks are
 * forwarded to the view model, which is created on first access and lives until the fragment is
 * finally destroyed, while the binding is torn down with each view. Every forwarded call swallows
 * its exceptions, so a failure in one step never stops the lifecycle chain.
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
import androidx.lifecycle.viewModelScope
import app.alarm.billing.ApiClient
import app.purchase.restorePurchases
import app.ui.binding.ArticleDetailBinding
import jp.taltevia.peacelite.R
import app.purchase.SettlementViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BillingFragment : Fragment() {

    private val viewModel: SettlementViewModel by viewModels()
    lateinit var binding: ArticleDetailBinding

//-------------------------------------------------------------------------------------------------
//    初回生成
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_billing, container, false)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.root.findViewById<View>(R.id.restoreButton).setOnClickListener {
            // The job runs in the view model's scope rather than the view's, so a restore already
            // started keeps running if the view is destroyed and ends only when the view model is
            // cleared.
            viewModel.viewModelScope.launch(Dispatchers.Main) { restorePurchases(viewModel, ApiClient) }
        }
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
