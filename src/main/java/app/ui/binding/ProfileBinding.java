/*
 * Abstract data binding base that exposes a setup view model as a public field for subclasses.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.home.SetupViewModel;

public abstract class ProfileBinding extends ViewDataBinding {
    public SetupViewModel viewModel;

    public ProfileBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }
}
