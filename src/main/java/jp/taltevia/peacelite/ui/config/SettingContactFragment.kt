package jp.taltevia.peacelite.ui.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import app.alarm.AlarmSettingsViewModel
import app.ui.binding.ContactSettingBinding
import jp.taltevia.peacelite.R

class SettingContactFragment : Fragment() {
    // Shared with the other setting screens through the navigation graph's back stack entry
    private val viewModel: AlarmSettingsViewModel by navGraphViewModels(R.id.setting_navigation)

    /**
     * Assigned in onCreateView; reading it before then throws because it is lateinit.
     */
    lateinit var binding: ContactSettingBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ContactSettingBinding.inflate(inflater, container, false)
        // Lets LiveData bound in the layout update the views while this view is active; the
        // observers end with the view, so the shared view model keeps no destroyed view.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        return binding.root
    }
}
