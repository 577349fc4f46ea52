/*
 * Binds one message row, showing a formatted creation time and a title, and makes the whole row
 * clickable to open the message. Assigning model sets bit 1, and the constructor or invalidateAll
 * sets bit 4. executeBindings rewrites both texts when either bit is set, but attaches the row
 * listener only on bit 4. On click, the row copies its title and text into the shared viewModel,
 * dispatches navigation messages, then calls the API client in the viewModel's scope.
 */
package app.ui.binding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.viewModelScope
import app.alarm.billing.ApiClient
import app.network.Analytics
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import app.util.DateFormatter
import viewmodel.ListViewModel as MessageViewModel
import java.time.LocalDateTime
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.MessageModel as MessageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageViewHolder(
	view: View
) : ViewDataBinding(null, view, 0), ClickHandler {
	private var dirtyFlags = -1L
	private val clickListener: ClickListener
	val container: LinearLayout
	var viewModel: MessageViewModel? = null
	var model: MessageItem? = null
		/** A new row item marks the texts for the next pass, so a recycled row shows it. */
		set(value) {
			field = value
			synchronized(this) {
				dirtyFlags = dirtyFlags or 0x1L
			}
			requestRebind()
		}
	val timeView: TextView
	val titleView: TextView

	companion object {
		const val STATE_NONE = 0
	}

	override fun executeBindings() {
		var dirtyFlagsLocal: Long
		synchronized(this) {
			dirtyFlagsLocal = dirtyFlags
			dirtyFlags = 0
		}
		val model = this.model
		// Both texts start as null, so a null model writes a null title and passes a null time to
		// DateFormatter.
		var (createTimeText, titleText) = listOf<String?>(null, null)
		if ((dirtyFlagsLocal and 5) != 0L) {
			var createTime: LocalDateTime? = null
			if (model != null) {
				createTime = model.Created
				titleText = model.Title
			}
			createTimeText = DateFormatter.format(createTime, R.string.date_message)
		}
		// The listener is attached only on the first pass or after invalidateAll; a model change
		// alone skips this step.
		if ((dirtyFlagsLocal and 4) != 0L) {
			container.setOnClickListener(clickListener)
		}
		if ((dirtyFlagsLocal and 5) != 0L) {
			TextViewBindingAdapter.setText(timeView, createTimeText)
			TextViewBindingAdapter.setText(titleView, titleText)
		}
	}

	override fun onFieldChange(localFieldId: Int, obj: Any?, state: Int): Boolean {
		return false
	}

	init {
		val bindings = mapBindings(null, view, 3, null, null)
		container = bindings[0] as LinearLayout
		container.tag = null
		timeView = bindings[1] as TextView
		timeView.tag = null
		titleView = bindings[2] as TextView
		titleView.tag = null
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
	 * No layout variable is declared; viewModel and model are assigned directly, so every id is
	 * rejected.
	 */
	override fun setVariable(variableId: Int, value: Any?): Boolean {
		return false
	}

	/**
	 * Only one ClickListener exists, so which is not checked; viewModel and model are read at tap
	 * time.
	 */
	override fun onClick(which: Int) {
		val message = this.model
		val viewModel = this.viewModel
		if (viewModel != null) {
			// The viewModel's title and detail are written before ShowPage and AppTitle are
			// dispatched, so they already hold this row's values when those messages go out.
			// notify runs afterwards, in a coroutine on the main dispatcher.
			viewModel.title.value = message!!.Title
			viewModel.detail.value = message.Message
			Analytics.dispatch(viewModel, "ShowPage", R.id.action_home_to_article)
			Analytics.dispatch(viewModel, "AppTitle", message.Title)
			val apiClient = ApiClient
			viewModel.viewModelScope.launch(Dispatchers.Main) {
				apiClient.notify(message)
			}
		}
	}
}
