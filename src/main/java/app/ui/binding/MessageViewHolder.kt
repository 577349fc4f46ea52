package app.ui.binding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import app.alarm.billing.ApiClient
import app.analytics.Analytics
import app.navigation.AppNavigator
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import app.util.DateFormatter
import app.viewmodel.MessageViewModel
import java.time.LocalDateTime
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.MessageModel as MessageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageViewHolder(
	view: View
) : T.i(null, view, 0), ClickHandler {
	/**
	 * All bits start set, but init overwrites this with 0x4 before the first pass, so only bit 4
	 * is set at first.
	 */
	private var dirtyFlags = -1L
	private val clickListener: ClickListener
	val container: LinearLayout
	var viewModel: MessageViewModel? = null
	var model: MessageItem? = null
	val timeView: TextView
	val titleView: TextView

	companion object {
		const val STATE_NONE = 0
	}

	override fun I() {
		var dirtyFlagsLocal: Long
		// Flags are read and cleared under the lock, so a bit set while this pass runs is kept for
		// the next pass instead of being lost.
		synchronized(this) {
			dirtyFlagsLocal = dirtyFlags
			dirtyFlags = 0
		}
		val model = this.model
		var (createTimeText, titleText) = listOf<String?>(null, null)
		// Mask 5 is bits 1 and 4, so the texts are also filled on the first pass, which has only
		// bit 4.
		if ((dirtyFlagsLocal and 5) != 0L) {
			var createTime: LocalDateTime? = null
			if (model != null) {
				createTime = model.created
				titleText = model.title
			}
			createTimeText = DateFormatter.format(createTime, R.string.date_message)
		}
		if ((dirtyFlagsLocal and 4) != 0L) {
			// Only init sets bit 4, so the listener is attached once, on the first pass.
			container.setOnClickListener(clickListener)
		}
		if ((dirtyFlagsLocal and 5) != 0L) {
			S0.a_2.C(timeView, createTimeText)
			S0.a_2.C(titleView, titleText)
		}
	}

	override fun O(localFieldId: Int, state: Int, obj: Any?): Boolean {
		return false
	}

	init {
		val bindings = N(view, 3, null)
		container = bindings[0] as LinearLayout
		container.tag = null
		timeView = bindings[1] as TextView
		timeView.tag = null
		titleView = bindings[2] as TextView
		titleView.tag = null
		T(view)
		clickListener = ClickListener(this, 1)
		synchronized(this) {
			dirtyFlags = 0x4L
		}
		Q()
	}

	override fun L(): Boolean {
		synchronized(this) {
			return if (dirtyFlags != 0L) {
				true
			} else {
				false
			}
		}
	}

	override fun handleClick(which: Int) {
		val message = this.model
		val viewModel = this.viewModel
		if (viewModel != null) {
			// The model must be set whenever a view model is; if it is not, this throws
			// NullPointerException.
			viewModel.title.value = message!!.title
			viewModel.message.value = message.message
			AppNavigator.navigate(Analytics, viewModel, "ShowPage", R.id.action_home_to_article, null, null, 56)
			AppNavigator.navigate(Analytics, viewModel, "AppTitle", message.title, null, null, 56)
			val apiClient = ApiClient
			// This runs in the view model's scope, so it ends when the view model is cleared, not
			// when this view is recycled.
			viewModel.viewModelScope.launch(Dispatchers.Main) {
				apiClient.notify(message)
			}
		}
	}
}
