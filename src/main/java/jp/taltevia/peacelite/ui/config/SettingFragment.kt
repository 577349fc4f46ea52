/*
 * Binds the settings layout to the view model shared across the setting graph, and makes the
 * contact, mail and SMS buttons dispatch "ShowPage" events that carry their page ids. Resume,
 * pause and detach are passed on to that view model inside try blocks, so any exception it throws
 * stops there. When the view is destroyed, the binding is unbound and its owner cleared.
 */
package jp.taltevia.peacelite.ui.config

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import app.alarm.AlarmSettingsViewModel
import app.network.Analytics
import app.ui.binding.RingtoneSettingsBinding2
import jp.taltevia.peacelite.R

class SettingFragment :  Fragment(){
    // Shared with the other setting screens through the navigation graph's back stack entry
    private val viewModel: AlarmSettingsViewModel by navGraphViewModels(R.id.setting_navigation)

    lateinit var binding: RingtoneSettingsBinding2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RingtoneSettingsBinding2.inflate(inflater, container, false)
        // Bound LiveData follows the fragment's own lifecycle, not the view's, and onDestroyView
        // sets the owner back to null.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        // The contact, mail and SMS pages of this graph open from their buttons.
        for ((button, page) in listOf(R.id.settingContactButton to R.id.settingContactFragment,
                R.id.settingMailButton to R.id.settingMailFragment, R.id.settingSmsButton to R.id.settingSmsFragment))
            // Each pair hands its own page to its lambda, so a tap on the mail button, for
            // example, dispatches R.id.settingMailFragment.
            binding.root.findViewById<View>(button).setOnClickListener { Analytics.dispatch(viewModel, "ShowPage", page) }
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        try {
            viewModel.onViewModelDetached()
        }catch (e: Exception){
            return
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        try {
            binding.unbind()
        }catch (e: Exception){}

        // This sits in its own try block, so the owner is still cleared when unbind throws.
        try {
            binding.lifecycleOwner = null
        }catch (e: Exception){}
    }

    override fun onResume() {
        super.onResume()

        try {
            // Only this callback logs what it catches, under the tag Debug.
            viewModel.onResume()
        }catch (e: Exception){
            Log.d("Debug", e.toString())
            return
        }
    }


    override fun onPause() {
        super.onPause()

        try {
            // Pause is sent to the view model as onStop, the counterpart of the onResume call
            // above.
            viewModel.onStop()
        }catch (e: Exception){
            return
        }
    }
}
