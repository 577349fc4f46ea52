/*
 * Abstract data binding base for a summary header that exposes a quiz view model as a public
 * field.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.home.QuizViewModel;

public abstract class SummaryHeaderBinding extends ViewDataBinding {
    public QuizViewModel viewModel;

    public SummaryHeaderBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }
}
