/*
 * Abstract data binding base that holds a RecyclerView and an urgent-data view model. Its
 * constructor reserves three observer slots and passes no binding component.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import urgent.data.UrgentDataViewModel;

public abstract class ListBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;
    public UrgentDataViewModel viewModel;

    public ListBinding(View view, RecyclerView recyclerView) {
        super(null, view, 3);
        this.recyclerView = recyclerView;
    }
}
