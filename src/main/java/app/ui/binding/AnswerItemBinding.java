/*
 * Binds one answer's text into a TextView inside a LinearLayout row. executeBindings reads the
 * directly assigned answer field only when a bit in mDirtyFlags is set, so a new answer shows only
 * on the next rebind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import jp.taltevia.peacelite.models.QuizeModel;

public final class AnswerItemBinding extends AnswerBinding {
    /**
     * Bit 4 means a full rebind. executeBindings also tests bit 1 through mask 5.
     */
    public long mDirtyFlags = -1;
    public final TextView answerText;

    public AnswerItemBinding(View view) {
        // Zero observer slots are reserved, so no LiveData is observed and onFieldChange has
        // nothing to react to.
        super(null, view, 0);
        Object[] mapBindings = ViewDataBinding.mapBindings(null, view, 2, null, null);
        LinearLayout linearLayout = (LinearLayout) mapBindings[0];
        linearLayout.setTag(null);
        TextView textView = (TextView) mapBindings[1];
        this.answerText = textView;
        textView.setTag(null);
        setRootTag(view);
        synchronized (this) {
            // Starting at 4 makes the first pass set the answer text.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override // ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    /**
     * No layout variable is declared; answer is assigned directly, so every id is rejected.
     */
    @Override // ViewDataBinding
    public final boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override // ViewDataBinding
    public final boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    @Override // ViewDataBinding
    public final void executeBindings() {
        long j;
        String str;
        // The flags are taken and cleared under the lock before any view is touched.
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        QuizeModel.AnswerModel answerModel = this.answer;
        // Mask 5 is 4|1. A null answer passes null as the text.
        if ((j & 5) != 0) {
            if (answerModel != null) {
                str = answerModel.getAnswer();
            } else {
                str = null;
            }
        } else {
            str = null;
        }
        if ((j & 5) != 0) {
            TextViewBindingAdapter.setText(this.answerText, str);
        }
    }
}
