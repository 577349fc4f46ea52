/*
 * Builds the login screen and, before returning its view, copies an id passed in the host
 * activity's intent extras into the fragment-scoped view model. Which id wins also decides whether
 * the view model is told to force a refresh; with no usable id the view model's fields are left as
 * they were. The remaining callbacks forward lifecycle events to the view model and discard any
 * exception.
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
import app.ui.binding.EditorBinding
import jp.taltevia.peacelite.R
import app.purchase.StartupViewModel

class LoginFragment : Fragment() {

    private val viewModel: StartupViewModel by viewModels()
    lateinit var binding: EditorBinding

//-------------------------------------------------------------------------------------------------
//    初回生成
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login, container, false)
        // The binding is owned by the fragment rather than its view, which is why onDestroyView
        // clears the owner explicitly.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        // An invite id (key "inviteid" or "inv") takes precedence over a login id
        val intent = requireActivity().getIntent()
        val b = intent.getExtras()
        if(b != null) {
            var serial_invite = b.getString("inviteid")
            // The short key is consulted only when "inviteid" is absent; if "inviteid" holds an
            // empty string, "inv" is skipped and the empty value then fails the check below.
            if(serial_invite == null) { serial_invite = b.getString("inv") }

            var serialNumber = b.getString("loginid")
            // Example: extras inv=A1 and loginid=B2 give serialKey A1 with forceRefresh true,
            // while loginid=B2 alone gives B2 with forceRefresh false.
            if(serial_invite != null && serial_invite != "") {
                viewModel.needsRefresh = true
                viewModel.forceRefresh = true
                viewModel.serialKey = serial_invite
            }
            else if(serialNumber != null && serialNumber != "") {
                viewModel.needsRefresh = true
                viewModel.forceRefresh = false
                viewModel.serialKey = serialNumber
            }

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
