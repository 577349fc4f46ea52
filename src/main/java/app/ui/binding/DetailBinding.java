package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.timepicker.ui.TimeDialogViewModel;

/**
 * Base binding holding a TimeDialogViewModel; viewModel stays null until assigned.
 */
public abstract class DetailBinding extends ViewDataBinding {
    public TimeDialogViewModel viewModel;

    public DetailBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }
}
