/*
 * Gives two switches a two-way binding. When a switch reports a change, onChange reads its current
 * checked state and writes it as a Boolean into a LiveData of the view model held by the owning
 * CallConfigBinding.
 */
package app.ui.binding;

import androidx.databinding.InverseBindingListener;
import androidx.lifecycle.MutableLiveData;

import app.alarm.AlarmSettingsViewModel2;

/**
 * Inverse-binding callback for CallConfigBinding. mSwitchingField 0 copies callTimeSwitch's
 * checked state into ignoreEnabled; any other value copies ignoreSwitch into alarmEnabled.
 */
public final class CheckedWatcher implements InverseBindingListener {
    /**
     * Set once per instance; it selects which switch and which LiveData onChange uses.
     */
    public final int mSwitchingField;
    public final CallConfigBinding mViewBinding;

    public CheckedWatcher(CallConfigBinding callConfigBinding, int i) {
        this.mSwitchingField = i;
        this.mViewBinding = callConfigBinding;
    }

    @Override // InverseBindingListener
    public final void onChange() {
        MutableLiveData mutableLiveData;
        MutableLiveData mutableLiveData2;
        switch (this.mSwitchingField) {
            case 0:
                CallConfigBinding callConfigBinding = this.mViewBinding;
                // The state is read when the callback fires, so it reflects the switch as the user
                // left it.
                boolean z3 = callConfigBinding.callTimeSwitch.isChecked();
                AlarmSettingsViewModel2 alarmSettingsViewModel2 = callConfigBinding.viewModel;
                // A null view model or ignoreEnabled drops the change without error.
                if (alarmSettingsViewModel2 != null && (mutableLiveData = alarmSettingsViewModel2.getIgnoreEnabled()) != null) {
                    // The boolean is boxed. LiveData.setValue must be called on the main thread,
                    // so this callback must arrive there.
                    mutableLiveData.setValue(z3);
                    return;
                }
                return;
            // The default branch serves every id other than 0, not only 1.
            default:
                CallConfigBinding callConfigBinding2 = this.mViewBinding;
                boolean z4 = callConfigBinding2.ignoreSwitch.isChecked();
                AlarmSettingsViewModel2 alarmSettingsViewModel22 = callConfigBinding2.viewModel;
                if (alarmSettingsViewModel22 != null && (mutableLiveData2 = alarmSettingsViewModel22.getAlarmEnabled()) != null) {
                    mutableLiveData2.setValue(z4);
                    return;
                }
                return;
        }
    }
}
