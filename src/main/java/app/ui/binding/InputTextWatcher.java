/*
 * Writes an edited text field back into the AlarmSettingsViewModel of an AccountFormBinding.
 * onChange reads the input's text as a String and stores it in the matching mail address LiveData,
 * and the binding's registered observer then marks that input dirty.
 */
package app.ui.binding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import app.alarm.AlarmSettingsViewModel;

public final class InputTextWatcher implements InverseBindingListener {
    /**
     * A value of 0 selects firstInput and mailAddress1; any other value selects secondInput and
     * mailAddress2.
     */
    public final int mSwitchingField;
    public final AccountFormBinding mViewBinding;

    public InputTextWatcher(AccountFormBinding accountFormBinding, int i) {
        this.mSwitchingField = i;
        this.mViewBinding = accountFormBinding;
    }

    @Override // InverseBindingListener
    public final void onChange() {
        MutableLiveData mutableLiveData;
        MutableLiveData mutableLiveData2;
        switch (this.mSwitchingField) {
            case 0:
                AccountFormBinding accountFormBinding = this.mViewBinding;
                // The rebind that follows passes this same text to TextViewBindingAdapter.setText,
                // which returns early when the text is unchanged, so no edit loop forms.
                String inverseBindingAdapter_getTextString = TextViewBindingAdapter.getTextString(accountFormBinding.firstInput);
                AlarmSettingsViewModel alarmSettingsViewModel = accountFormBinding.viewModel;
                // A null view model or a null LiveData drops the edit without error.
                if (alarmSettingsViewModel != null && (mutableLiveData = alarmSettingsViewModel.getMailAddress1()) != null) {
                    mutableLiveData.setValue(inverseBindingAdapter_getTextString);
                    return;
                }
                return;
            default:
                AccountFormBinding accountFormBinding2 = this.mViewBinding;
                String inverseBindingAdapter_getTextString2 = TextViewBindingAdapter.getTextString(accountFormBinding2.secondInput);
                AlarmSettingsViewModel alarmSettingsViewModel2 = accountFormBinding2.viewModel;
                if (alarmSettingsViewModel2 != null && (mutableLiveData2 = alarmSettingsViewModel2.getMailAddress2()) != null) {
                    mutableLiveData2.setValue(inverseBindingAdapter_getTextString2);
                    return;
                }
                return;
        }
    }
}
