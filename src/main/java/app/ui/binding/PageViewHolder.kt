/*
 * Binds the account-deletion page: a message rendered as HTML, plus two buttons, one that starts
 * the deletion and one that goes back. The binding observes viewModel.message as local field 0.
 * Each pass re-registers it, a later change sets bit 1 through onFieldChange, and the next pass
 * reads the new value. A null message leaves the text empty; otherwise the message is parsed as
 * compact HTML. The delete button is guarded by viewModel.isBusy, so a second tap while a deletion
 * is running does nothing.
 */
package app.ui.binding

import jp.taltevia.peacelite.R
import androidx.databinding.DataBindingUtil
import android.view.ViewGroup
import android.view.LayoutInflater
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.viewmodel.AccountDeleteViewModel
import app.alarm.billing.ApiClient
import app.network.Analytics
import app.viewmodel.deleteAccount
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PageViewHolder(
	view: View
) : ViewDataBinding(null, view, 1), ClickHandler {
	companion object {
		/** Inflates fragment_account_delete, as a generated binding's inflate does. */
		fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PageViewHolder =
			DataBindingUtil.inflate(inflater, R.layout.fragment_account_delete, parent, attachToParent)
	}

	override fun onFieldChange(localFieldId: Int, obj: Any?, state: Int): Boolean {
		return when (localFieldId) {
			// Field 0 is the only one; a change to it becomes dirty bit 1.
			0 -> onChangeViewModelMessage(obj as MutableLiveData<*>?, state)
			else -> false
		}
	}

	private var dirtyFlags = -1L
	private val nextListener: ClickListener
	private val backListener: ClickListener
	val textView: TextView
	val nextButton: Button
	val backButton: Button
	var viewModel: AccountDeleteViewModel? = null

	override fun executeBindings() {
		var dirtyFlagsLocal: Long
		var flagCode = 0
		var message: String? = null
		var shouldHide = false
		var hideEmpty = false
		var hideHtml: CharSequence? = null
		var hideNormal = false
		// viewModel is read here, when the pass runs. Its setter marks no bits, so it should be
		// assigned before the scheduled pass, or invalidateAll should be called afterwards.
		val sender = this.viewModel
		synchronized(this) {
			dirtyFlagsLocal = dirtyFlags
			dirtyFlags = 0
		}
		if ((dirtyFlagsLocal and 7) != 0L) {
			val viewModel = sender
			var messageData: MutableLiveData<*>? = null
			if (viewModel != null) {
				messageData = viewModel.message
			}
			// Registering id 0 with the current LiveData (or null) replaces any earlier
			// registration. Changing viewModel and then rebinding therefore moves the observation
			// to the new message.
			updateLiveDataRegistration(0, messageData)
			if (messageData != null) {
				message = messageData.value as String?
			}
			// A null message gives flagCode 1 and local bit 64; a non-null message gives 0 and bit
			// 32.
			flagCode = (if (message != null) 0 else 1)
			if ((dirtyFlagsLocal and 7) != 0L) {
				dirtyFlagsLocal =
					if (flagCode != 0) {
						dirtyFlagsLocal or 64L
					} else {
						dirtyFlagsLocal or 32L
					}
			}
		}
		if ((dirtyFlagsLocal and 32) != 0L) {
			if (message === "") {
				shouldHide = true
			}
		}
		if ((dirtyFlagsLocal and 7) != 0L) {
			// Example: a null message gives hideNormal true and bit 16, so the text is set to an
			// empty string. The message "<b>Note</b>" gives hideNormal false and bit 8, so it is
			// parsed and shown in bold.
			hideNormal = if (flagCode != 0) true else shouldHide
			if ((dirtyFlagsLocal and 7) != 0L) {
				dirtyFlagsLocal =
					if (hideNormal) {
						dirtyFlagsLocal or 16L
					} else {
						dirtyFlagsLocal or 8L
					}
			}
			hideEmpty = hideNormal
		}
		if ((dirtyFlagsLocal and 8) != 0L) {
			hideHtml = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT)
		}
		if ((dirtyFlagsLocal and 7) != 0L) {
			TextViewBindingAdapter.setText(textView, if (hideEmpty) "" else hideHtml)
		}
		if ((dirtyFlagsLocal and 4) != 0L) {
			nextButton.setOnClickListener(nextListener)
			backButton.setOnClickListener(backListener)
		}
	}

	init {
		val bindings = mapBindings(null, view, 4, null, null)
		val container = bindings[0] as LinearLayout
		container.tag = null
		textView = bindings[1] as TextView
		textView.tag = null
		nextButton = bindings[2] as Button
		nextButton.tag = null
		backButton = bindings[3] as Button
		backButton.tag = null
		setRootTag(view)
		nextListener = ClickListener(this, 1)
		backListener = ClickListener(this, 2)
		synchronized(this) {
			dirtyFlags = 4L
		}
		requestRebind()
	}

	/**
	 * State 0 sets bit 1 and returns true, which lets the base class schedule a rebind; any other
	 * state is ignored.
	 */
	private fun onChangeViewModelMessage(messageData: MutableLiveData<*>?, state: Int): Boolean {
		when (state) {
			0 -> {
				synchronized(this) {
					dirtyFlags = dirtyFlags or 1L
				}
				return true
			}
		}
		return false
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
			dirtyFlags = 4L
		}
		requestRebind()
	}

	override fun setVariable(variableId: Int, value: Any?): Boolean {
		return false
	}

	override fun onClick(which: Int) {
		when (which) {
			1 -> {
				val viewModel = this.viewModel
				if (viewModel != null) {
					// An unset isBusy counts as not busy. It is set to true before the coroutine
					// starts, so a repeated tap returns here.
					if (viewModel.isBusy.value ?: false) {
						return
					}
					viewModel.isBusy.value = true
					val apiClient = ApiClient
					viewModel.viewModelScope.launch(Dispatchers.Main) {
						deleteAccount(viewModel, apiClient)
					}
				}
			}
			2 -> {
				val viewModel = this.viewModel
				if (viewModel != null) {
					Analytics.dispatch(viewModel, "BackPage")
				}
			}
		}
	}
}
