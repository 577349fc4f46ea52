/*
 * Abstract data binding base that holds two custom ScrollViews, given top then bottom, and a
 * purchase view model. Its constructor reserves four observer slots.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.purchase.PurchaseViewModel;
import jp.taltevia.peacelite.controls.ScrollView;

public abstract class ScrollPanelBinding extends ViewDataBinding {
    public final ScrollView topScroll;
    public final ScrollView bottomScroll;
    public PurchaseViewModel viewModel;

    public ScrollPanelBinding(View view, ScrollView scrollView, ScrollView scrollView2) {
        super(null, view, 4);
        this.topScroll = scrollView;
        this.bottomScroll = scrollView2;
    }
}
