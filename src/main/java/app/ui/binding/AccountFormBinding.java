/*
 * Binds a layout with two text inputs and four buttons to an AlarmSettingsViewModel. The inputs
 * show the view model's two mail address LiveData values and write edits back to them, and each
 * button click is routed through onClick to a view model action. Pending work is kept as bits in
 * mDirtyFlags: onFieldChange and invalidateAll set bits, and executeBindings takes and clears
 * them, then updates only the views those bits cover. setVariable accepts no id, so viewModel is
 * assigned directly and is only read on the next pass that has flags set.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import app.alarm.AlarmSettingsViewModel;
import app.ui.callback.ClickHandler;
import app.ui.callback.ClickListener;
import jp.taltevia.peacelite.R;

public final class AccountFormBinding extends ViewDataBinding implements ClickHandler {
    public AlarmSettingsViewModel viewModel;
    public final InputTextWatcher firstTextWatcher;
    public final InputTextWatcher secondTextWatcher;
    /**
     * Bit 1 marks mailAddress1 as changed, bit 2 marks mailAddress2, and bit 8 asks for a full
     * rebind. The constructor replaces the initial -1 with 8.
     */
    public long mDirtyFlags = -1;
    public final EditText firstInput;
    public final Button firstButton;
    public final EditText secondInput;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;
    public final ClickListener thirdClickListener;
    public final ClickListener fourthClickListener;
    public final ClickListener firstClickListener;
    public final ClickListener secondClickListener;

    public AccountFormBinding(View view) {
        // The 2 reserves two observer slots, which updateLiveDataRegistration and onFieldChange
        // use as ids 0 and 1.
        super(null, view, 2);
        final InputTextWatcher inputTextWatcher = new InputTextWatcher(this, 0);
        this.firstTextWatcher = inputTextWatcher;
        final InputTextWatcher inputTextWatcher2 = new InputTextWatcher(this, 1);
        this.secondTextWatcher = inputTextWatcher2;
        // Collects the layout's 7 tagged views into an array, with the root at index 0 and the
        // rest in order. Each tag is cleared once its view is taken.
        Object[] mapBindings = ViewDataBinding.mapBindings(null, view, 7, null, null);
        FrameLayout frameLayout = (FrameLayout) mapBindings[0];
        frameLayout.setTag(null);
        EditText editText = (EditText) mapBindings[1];
        this.firstInput = editText;
        editText.setTag(null);
        Button button = (Button) mapBindings[2];
        this.firstButton = button;
        button.setTag(null);
        EditText editText2 = (EditText) mapBindings[3];
        this.secondInput = editText2;
        editText2.setTag(null);
        Button button2 = (Button) mapBindings[4];
        this.secondButton = button2;
        button2.setTag(null);
        Button button3 = (Button) mapBindings[5];
        this.thirdButton = button3;
        button3.setTag(null);
        Button button4 = (Button) mapBindings[6];
        this.fourthButton = button4;
        button4.setTag(null);
        setRootTag(view);
        this.thirdClickListener = new ClickListener(this, 3);
        this.fourthClickListener = new ClickListener(this, 4);
        this.firstClickListener = new ClickListener(this, 1);
        this.secondClickListener = new ClickListener(this, 2);
        // Starting at 8 makes the first executeBindings attach the watchers and click listeners
        // and fill both inputs.
        synchronized (this) {
            this.mDirtyFlags = 8L;
        }
        requestRebind();
    }

    public static AccountFormBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_setting_mail, root, attachToRoot);
    }

    @Override // ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8L;
        }
        requestRebind();
    }

    /**
     * Rejects every variable id, because viewModel is set through its field instead.
     */
    @Override // ViewDataBinding
    public final boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override // ViewDataBinding
    public final boolean onFieldChange(int i, Object obj, int i2) {
        // Field id 0 is mailAddress1 and id 1 is mailAddress2, matching the registration slots.
        // Any other property id is ignored.
        switch (i) {
            case 0:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            case 1:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.mDirtyFlags |= 2;
                }
                return true;
            default:
                return false;
        }
    }

    @Override // ViewDataBinding
    public final void executeBindings() {
        long j;
        String str;
        String str2;
        String str3;
        MutableLiveData mutableLiveData;
        MutableLiveData mutableLiveData2;
        // The flags are read and zeroed under the lock. A change that arrives while the views
        // update then sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        AlarmSettingsViewModel alarmSettingsViewModel = this.viewModel;
        // Masks 13 (8|4|1) and 14 (8|4|2) choose which address to read. Example: after
        // mailAddress2 changes, j is 2, so 2 & 13 is 0 and 2 & 14 is 2; only getMailAddress2 is
        // read and only secondInput's text is set.
        if ((j & 15) != 0) {
            boolean z = (j & 13) != 0;
            boolean z2 = (j & 14) != 0;
            if (z) {
                if (alarmSettingsViewModel != null) {
                    mutableLiveData2 = alarmSettingsViewModel.getMailAddress1();
                } else {
                    mutableLiveData2 = null;
                }
                // Registers slot 0 on the current LiveData, or on null when there is no view
                // model. A later change to that value then calls onFieldChange(0, ...).
                updateLiveDataRegistration(0, mutableLiveData2);
                if (mutableLiveData2 != null) {
                    str2 = (String) mutableLiveData2.getValue();
                } else {
                    str2 = null;
                }
            } else {
                str2 = null;
            }
            if (z2) {
                if (alarmSettingsViewModel != null) {
                    mutableLiveData = alarmSettingsViewModel.getMailAddress2();
                } else {
                    mutableLiveData = null;
                }
                updateLiveDataRegistration(1, mutableLiveData);
                if (mutableLiveData != null) {
                    str3 = (String) mutableLiveData.getValue();
                    str = str2;
                } else {
                    str3 = null;
                    str = str2;
                }
            } else {
                str3 = null;
                str = str2;
            }
        } else {
            str = null;
            str3 = null;
        }
        if ((13 & j) != 0) {
            TextViewBindingAdapter.setText(this.firstInput, str);
        }
        // Watchers and click listeners are attached only on a full rebind, because the same
        // listener objects last for the binding's life.
        if ((j & 8) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.firstInput, null, null, null, this.firstTextWatcher);
            this.firstButton.setOnClickListener(this.firstClickListener);
            TextViewBindingAdapter.setTextWatcher(this.secondInput, null, null, null, this.secondTextWatcher);
            this.secondButton.setOnClickListener(this.secondClickListener);
            this.thirdButton.setOnClickListener(this.thirdClickListener);
            this.fourthButton.setOnClickListener(this.fourthClickListener);
        }
        if ((14 & j) != 0) {
            TextViewBindingAdapter.setText(this.secondInput, str3);
        }
    }

    /**
     * Ids come from the listeners built in the constructor. Ids 1 and 2 call showContactDialog(1)
     * or showContactDialog(2), id 3 calls validateAndSave(2), and id 4 calls onBackPressed. A null
     * view model or any other id does nothing.
     */
    @Override // ClickHandler
    public final void onClick(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i == 4) {
                        AlarmSettingsViewModel alarmSettingsViewModel = this.viewModel;
                        if (alarmSettingsViewModel != null) {
                            alarmSettingsViewModel.onBackPressed();
                            return;
                        }
                        return;
                    }
                    return;
                }
                AlarmSettingsViewModel alarmSettingsViewModel2 = this.viewModel;
                if (alarmSettingsViewModel2 != null) {
                    alarmSettingsViewModel2.validateAndSave(2);
                    return;
                }
                return;
            }
            AlarmSettingsViewModel alarmSettingsViewModel3 = this.viewModel;
            if (alarmSettingsViewModel3 != null) {
                alarmSettingsViewModel3.showContactDialog(2);
                return;
            }
            return;
        }
        AlarmSettingsViewModel alarmSettingsViewModel4 = this.viewModel;
        if (alarmSettingsViewModel4 != null) {
            alarmSettingsViewModel4.showContactDialog(1);
        }
    }
}
