/*
 * Binds a row with a timestamp, a title and four answer buttons to a NotifyViewModel. The title
 * follows the view model's greeting detail LiveData, the timestamp is formatted from the current
 * time on each full rebind, and button clicks go through onClick to sendAnswer. In mDirtyFlags,
 * onFieldChange sets bit 1 when the greeting changes, invalidateAll sets bit 4, and
 * executeBindings consumes both.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDateTime;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import app.home.NotifyViewModel;
import app.ui.callback.ClickHandler;
import app.ui.callback.ClickListener;
import app.util.DateFormatter;
import jp.taltevia.peacelite.R;

public final class TimestampBinding extends ViewDataBinding implements ClickHandler {
    public NotifyViewModel viewModel;
    public long mDirtyFlags = -1;
    public final TextView timestampText;
    public final TextView titleText;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;
    public final ClickListener thirdClickListener;
    public final ClickListener fourthClickListener;
    public final ClickListener firstClickListener;
    public final ClickListener secondClickListener;

    public TimestampBinding(View view) {
        // Reserves one observer slot, id 0, for the greeting detail LiveData.
        super(null, view, 1);
        Object[] mapBindings = ViewDataBinding.mapBindings(null, view, 7, null, null);
        LinearLayout linearLayout = (LinearLayout) mapBindings[0];
        linearLayout.setTag(null);
        TextView textView = (TextView) mapBindings[1];
        this.timestampText = textView;
        textView.setTag(null);
        TextView textView2 = (TextView) mapBindings[2];
        this.titleText = textView2;
        textView2.setTag(null);
        Button button = (Button) mapBindings[3];
        this.firstButton = button;
        button.setTag(null);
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
        synchronized (this) {
            // Bit 4 makes the first pass stamp the time, attach the listeners and read the title.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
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
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    /**
     * No variable id is accepted. viewModel is set through its field and takes effect on the next
     * pass that reads it.
     */
    @Override // ViewDataBinding
    public final boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override // ViewDataBinding
    public final boolean onFieldChange(int i, Object obj, int i2) {
        // Only slot 0 with property id 0 marks the title dirty; anything else is ignored.
        if (i != 0) {
            return false;
        }
        if (i2 != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    @Override // ViewDataBinding
    public final void executeBindings() {
        long j;
        String str;
        String str2;
        String str3;
        MutableLiveData mutableLiveData;
        // The flags are taken and cleared under the lock, so changes made during the pass are kept
        // for the next one.
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        NotifyViewModel notifyViewModel = this.viewModel;
        // The clock is read only on a full rebind. The text therefore keeps the time of the first
        // bind or the last invalidateAll, not of later greeting updates.
        if ((4 & j) != 0) {
            LocalDateTime now = LocalDateTime.now();
            str = DateFormatter.format(now, R.string.format_briefImportTimestamp);
        } else {
            str = null;
        }
        // Mask 7 is 4|2|1. Example: a greeting change leaves j at 1, so the timestamp block is
        // skipped, the LiveData is re-registered and only titleText is set.
        if ((j & 7) != 0) {
            if (notifyViewModel != null) {
                mutableLiveData = notifyViewModel.getGreetingDetail();
            } else {
                mutableLiveData = null;
            }
            // Registers slot 0 on the current LiveData, or on null when the view model is absent,
            // so the slot tracks the value that is shown.
            updateLiveDataRegistration(0, mutableLiveData);
            if (mutableLiveData != null) {
                str3 = (String) mutableLiveData.getValue();
                str2 = str;
            } else {
                str3 = null;
                str2 = str;
            }
        } else {
            str2 = str;
            str3 = null;
        }
        if ((j & 4) != 0) {
            TextViewBindingAdapter.setText(this.timestampText, str2);
            this.firstButton.setOnClickListener(this.firstClickListener);
            this.secondButton.setOnClickListener(this.secondClickListener);
            this.thirdButton.setOnClickListener(this.thirdClickListener);
            this.fourthButton.setOnClickListener(this.fourthClickListener);
        }
        if ((j & 7) != 0) {
            TextViewBindingAdapter.setText(this.titleText, str3);
        }
    }

    @Override // ClickHandler
    public final void onClick(int i) {
        // Button 1 sends 1, while buttons 2, 3 and 4 all send 2. Id 2 skips the inner tests and
        // reaches the shared call with i2 still 2, and ids 3 and 4 call sendAnswer with that same
        // 2. A null view model or any other id sends nothing.
        int i2;
        if (i != 1) {
            i2 = 2;
            if (i != 2) {
                if (i != 3) {
                    if (i == 4) {
                        NotifyViewModel notifyViewModel = this.viewModel;
                        if (notifyViewModel != null) {
                            notifyViewModel.sendAnswer(i2);
                            return;
                        }
                        return;
                    }
                    return;
                }
                NotifyViewModel notifyViewModel2 = this.viewModel;
                if (notifyViewModel2 != null) {
                    notifyViewModel2.sendAnswer(i2);
                    return;
                }
                return;
            }
        } else {
            i2 = 1;
        }
        NotifyViewModel notifyViewModel3 = this.viewModel;
        if (notifyViewModel3 != null) {
            notifyViewModel3.sendAnswer(i2);
        }
    }
}
