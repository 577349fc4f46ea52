/*
 * Copies edited text back into a view model for one of three page bindings; kind picks both the
 * binding class and the field. Kind and binding must match: kind 28 with another binding class
 * throws ClassCastException, and any other kind does nothing.
 */
package app.data

import androidx.databinding.InverseBindingListener
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import app.ui.binding.EditorBinding
import app.ui.binding.QuizAnswerBinding
import app.ui.binding.RingtoneSettingsBinding2

/**
 * Two-way text binding of three pages: when the text changes, it is written into the view model
 * field that the binding of kind shows (27 login serial key, 28 quiz answer, 29 settings
 * nickname). A null view model drops the edit.
 */
class RouteDatabase(private val kind: Int, private val binding: ViewDataBinding) : InverseBindingListener {
    override fun onChange() {
        // Each listener is built with one kind, so every onChange writes one field only.
        when (kind) {
            27 -> with(binding as EditorBinding) {
                viewModel?.serialKeyData?.value = TextViewBindingAdapter.getTextString(object2)
            }
            28 -> with(binding as QuizAnswerBinding) {
                viewModel?.messageText?.value = TextViewBindingAdapter.getTextString(answerInput)
            }
            29 -> with(binding as RingtoneSettingsBinding2) {
                viewModel?.nickName?.value = TextViewBindingAdapter.getTextString(inputField)
            }
        }
    }
}
