/*
 * Abstract data binding base that exposes a page view model as a public field for subclasses.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.home.PageViewModel;

public abstract class StatusBinding extends ViewDataBinding {
    public PageViewModel viewModel;

    public StatusBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }
}
