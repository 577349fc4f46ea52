/*
 * Abstract data binding base that exposes one message model and its urgent-data view model as
 * public fields, for subclasses that bind a single message.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import jp.taltevia.peacelite.models.UrgentDataModel;
import urgent.data.UrgentDataViewModel;

public abstract class MessageBinding extends ViewDataBinding {
    public static final int NONE = 0;
    public UrgentDataModel.MessageModel message;
    public UrgentDataViewModel viewModel;

    public MessageBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }
}
