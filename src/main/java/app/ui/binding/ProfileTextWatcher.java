/*
 * Gives a RingtoneSettingsBinding two-way text binding. onChange reads one input's text as a
 * String and stores it in a SetupViewModel LiveData, so the view model follows the user's edits.
 */
package app.ui.binding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import app.home.SetupViewModel;

public final class ProfileTextWatcher implements InverseBindingListener {
    /**
     * A value of 0 pairs nameInput with getSmsPhone; any other value pairs volumeInput with
     * getNickname.
     */
    public final int mSwitchingField;
    public final RingtoneSettingsBinding mViewBinding;

    public ProfileTextWatcher(RingtoneSettingsBinding ringtoneSettingsBinding, int i) {
        this.mSwitchingField = i;
        this.mViewBinding = ringtoneSettingsBinding;
    }

    @Override // InverseBindingListener
    public final void onChange() {
        MutableLiveData mutableLiveData;
        MutableLiveData mutableLiveData2;
        switch (this.mSwitchingField) {
            case 0:
                RingtoneSettingsBinding ringtoneSettingsBinding = this.mViewBinding;
                // The text is read when the callback fires, so the stored string is the input's
                // content right after the edit.
                String inverseBindingAdapter_getTextString = TextViewBindingAdapter.getTextString(ringtoneSettingsBinding.nameInput);
                SetupViewModel setupViewModel = ringtoneSettingsBinding.viewModel;
                // With no view model or a null LiveData the edit is not stored, and no error is
                // raised.
                if (setupViewModel != null && (mutableLiveData = setupViewModel.getSmsPhone()) != null) {
                    // LiveData.setValue must be called on the main thread.
                    mutableLiveData.setValue(inverseBindingAdapter_getTextString);
                    return;
                }
                return;
            default:
                RingtoneSettingsBinding ringtoneSettingsBinding2 = this.mViewBinding;
                String inverseBindingAdapter_getTextString2 = TextViewBindingAdapter.getTextString(ringtoneSettingsBinding2.volumeInput);
                SetupViewModel setupViewModel2 = ringtoneSettingsBinding2.viewModel;
                if (setupViewModel2 != null && (mutableLiveData2 = setupViewModel2.getNickname()) != null) {
                    mutableLiveData2.setValue(inverseBindingAdapter_getTextString2);
                    return;
                }
                return;
        }
    }
}
