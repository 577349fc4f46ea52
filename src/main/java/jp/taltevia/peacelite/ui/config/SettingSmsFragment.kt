package jp.taltevia.peacelite.ui.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import app.alarm.AlarmSettingsViewModel
import app.ui.binding.SettingSmsFragmentBinding
import jp.taltevia.peacelite.R

class SettingSmsFragment : Fragment() {
    // Shared with the other setting screens through the navigation graph's back stack entry
    private val viewModel: AlarmSettingsViewModel by navGraphViewModels(R.id.setting_navigation)
    /**
     * Only valid after onCreateView has run; an earlier read throws because it is lateinit.
     */
    lateinit var binding: SettingSmsFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SettingSmsFragmentBinding.inflate(inflater, container, false)
        // LiveData bindings in the layout update the views only while this view's lifecycle is
        // active, and end with it, so the shared view model keeps no destroyed view.
        binding.lifecycleOwner = viewLifecycleOwner

        binding.viewModel = viewModel

        return binding.root
    }
}
