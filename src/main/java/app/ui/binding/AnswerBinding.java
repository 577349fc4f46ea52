/*
 * Abstract data binding base that holds an answer model and a quiz view model as public fields for
 * subclasses to bind.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.home.QuizViewModel;
import jp.taltevia.peacelite.models.QuizeModel;

public abstract class AnswerBinding extends ViewDataBinding {
    public static final int NONE = 0;
    public QuizeModel.AnswerModel answer;
    public QuizViewModel viewModel;

    public AnswerBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }
}
