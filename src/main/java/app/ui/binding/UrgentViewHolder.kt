/*
 * Binds one urgent row, rendering its title from HTML and showing its description as plain text;
 * tapping the row sends the row's choice through sendUrgentFlow. Bit 4, set by the constructor and
 * invalidateAll, rewrites the texts and attaches the row listener, while bit 1 rewrites only the
 * texts. The tap is guarded by viewModel.isBusy, which is set before the coroutine starts and
 * cleared after sendUrgentFlow returns.
 */
package app.ui.binding

import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.viewModelScope
import app.action.AppHolder
import app.alarm.billing.ApiClient
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import jp.taltevia.peacelite.models.UrgentModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import urgent.data.sendUrgentFlow

/**
 * message and viewModel are inherited from MessageBinding.
 */
class UrgentViewHolder(
	view: View
) : MessageBinding(null, view, 0), ClickHandler {
	private var dirtyFlags = -1L
	private val clickListener: ClickListener
	val container: LinearLayout
	val titleView: TextView
	val descriptionView: TextView

	override fun executeBindings() {
		var dirtyFlagsLocal: Long
		synchronized(this) {
			dirtyFlagsLocal = dirtyFlags
			dirtyFlags = 0
		}
		val model = this.message
		// A null message leaves the description null and passes a null title to Html.fromHtml.
		var (titleText, descriptionText) = listOf<CharSequence?>(null, null)
		if ((dirtyFlagsLocal and 5) != 0L) {
			var titleSource: String? = null
			if (model != null) {
				titleSource = model.Title
				descriptionText = model.Description
			}
			titleText = Html.fromHtml(titleSource, Html.FROM_HTML_MODE_COMPACT)
		}
		if ((dirtyFlagsLocal and 4) != 0L) {
			container.setOnClickListener(clickListener)
		}
		if ((dirtyFlagsLocal and 5) != 0L) {
			TextViewBindingAdapter.setText(titleView, titleText)
			TextViewBindingAdapter.setText(descriptionView, descriptionText)
		}
	}

	override fun onFieldChange(localFieldId: Int, obj: Any?, state: Int): Boolean {
		return false
	}

	init {
		val bindings = mapBindings(null, view, 3, null, null)
		container = bindings[0] as LinearLayout
		container.tag = null
		titleView = bindings[1] as TextView
		titleView.tag = null
		descriptionView = bindings[2] as TextView
		descriptionView.tag = null
		setRootTag(view)
		clickListener = ClickListener(this, 1)
		synchronized(this) {
			dirtyFlags = 0x4L
		}
		requestRebind()
	}

	override fun hasPendingBindings(): Boolean {
		synchronized(this) {
			return if (dirtyFlags != 0L) {
				true
			} else {
				false
			}
		}
	}

	override fun invalidateAll() {
		synchronized(this) {
			dirtyFlags = 0x4L
		}
		requestRebind()
	}

	/**
	 * No layout variable is declared; message and viewModel are assigned directly, so every id is
	 * rejected.
	 */
	override fun setVariable(variableId: Int, value: Any?): Boolean {
		return false
	}

	override fun onClick(which: Int) {
		val message = this.message
		val viewModel = this.viewModel
		if (viewModel != null) {
			// A tap while isBusy is true is ignored, and an unset value counts as not busy.
			if ((viewModel.isBusy.value ?: false)) {
				return
			}
			viewModel.isBusy.value = true
			val context = AppHolder.app
			val apiClient = ApiClient
			// Only the row's ChoiceID is copied into the new UrgentModel; the row message itself
			// is passed alongside it.
			val urgentModel = UrgentModel()
			urgentModel.choiceID = message!!.ChoiceID
			try {
				viewModel.viewModelScope.launch(Dispatchers.Main) {
					// isBusy is cleared on the main dispatcher once sendUrgentFlow returns, so the
					// next tap is accepted.
					viewModel.sendUrgentFlow(this, urgentModel, message, context, apiClient)
					viewModel.isBusy.value = false
				}
			} catch (p: Exception) {
				viewModel.isBusy.value = false
			}
		}
	}
}
