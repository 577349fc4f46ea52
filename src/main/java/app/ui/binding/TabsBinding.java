/*
 * Abstract data binding base that holds three LinearLayout containers, taken in left, center,
 * right constructor order, plus a tutorial view model.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import app.home.TutorialViewModel;

public abstract class TabsBinding extends ViewDataBinding {
    public final LinearLayout leftContainer;
    public final LinearLayout centerContainer;
    public final LinearLayout rightContainer;
    public TutorialViewModel viewModel;

    public TabsBinding(View view, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3) {
        // Zero observer slots, so this base registers no LiveData of its own.
        super(null, view, 0);
        this.leftContainer = linearLayout;
        this.centerContainer = linearLayout2;
        this.rightContainer = linearLayout3;
    }
}
