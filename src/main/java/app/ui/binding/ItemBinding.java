/*
 * Abstract data binding base that exposes a map view model as a public field for subclasses.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.model.MapViewModel;

public abstract class ItemBinding extends ViewDataBinding {
    public MapViewModel viewModel;

    public ItemBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }
}
