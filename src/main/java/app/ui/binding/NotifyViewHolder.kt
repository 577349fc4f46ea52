/*
 * Binds one notify row: the last-try time, the try count, a choice result text, and a map button
 * that is shown only when the row has a location. Assigning model sets bit 1, and the constructor
 * or invalidateAll sets bit 4. executeBindings recomputes every text on either bit and records
 * each branch it takes as extra bits in a local copy of the flags. Tapping the map button
 * dispatches a map request with the row's coordinates.
 */
package app.ui.binding

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import android.widget.TextView
import app.network.Analytics
import app.model.EmptyCallback
import app.model.NotifyViewModel
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import app.util.DateFormatter
import java.time.LocalDateTime
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.NotifyModel

class NotifyViewHolder (
	view: View
) : ViewDataBinding(null, view, 0), ClickHandler {
	private var dirtyFlags = -1L
	private val clickListener: ClickListener
	val titleView: TextView
	val detailView: TextView
	val choiceView: TextView
	val mapButton: ImageButton
	var viewModel: NotifyViewModel? = null
	var model: NotifyModel? = null
		/** A new row item marks the texts for the next pass, so a recycled row shows it. */
		set(value) {
			field = value
			synchronized(this) {
				dirtyFlags = dirtyFlags or 0x1L
			}
			requestRebind()
		}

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
		var hasLocationBool = false
		var chosenID: Short? = null
		var tryCountShort: Short = 0
		var lastTimeDate: LocalDateTime? = null
		// With neither bit set, or with a null model, the defaults stand: no location, no choice,
		// zero tries and no time.
		if ((dirtyFlagsLocal and 5) != 0L && model != null) {
			hasLocationBool = model.hasLocation
			chosenID = model.ChoiceID
			tryCountShort = model.TryCount
			lastTimeDate = model.lastTime
		}
		var hasLocationVisibility = 0
        var detailText: String? = null
        var choiceText: String? = null
		var createTimeText: String? = null
		var chosenBool = false
		if ((dirtyFlagsLocal and 5) != 0L) {
			// 0 and 8 are View.VISIBLE and View.GONE, so the map button is hidden for rows without
			// a location. Bits 64 and 32 only record which branch was taken.
			if (hasLocationBool) {
				dirtyFlagsLocal = dirtyFlagsLocal or 64L
				hasLocationVisibility = 0
			} else {
				dirtyFlagsLocal = dirtyFlagsLocal or 32L
				hasLocationVisibility = 8
			}
		}
		if ((dirtyFlagsLocal and 5) != 0L) {
			// No recorded choice sets bit 256 and later shows try_unused. Any recorded choice sets
			// bit 128, which selects the result text in the next block.
			chosenBool = (chosenID == null)
			// The try count is formatted into try_detail, and the time line is built from lastTime
			// with date_last_try.
			detailText = detailView.resources.getString(R.string.try_detail, tryCountShort)
			createTimeText = DateFormatter.format(lastTimeDate, R.string.date_last_try)
			if ((dirtyFlagsLocal and 5) != 0L) {
				dirtyFlagsLocal =
					if (chosenBool) {
						dirtyFlagsLocal or 256L
					} else {
						dirtyFlagsLocal or 128L
					}
			}
		}
		// Example: ChoiceID 1 gives push_result_used and ChoiceID 2 gives push_result_other. A
		// null ChoiceID never reaches this block, because bit 128 is set only for a recorded
		// choice.
		if ((dirtyFlagsLocal and 128L) != 0L) {
			// used chooses the result text (and bit 16 or 8): choice 1 loads push_result_used, any
			// other recorded choice push_result_other.
			val used = (chosenID?.toInt() ?: 0) == 1
			if ((dirtyFlagsLocal and 128L) != 0L) {
				dirtyFlagsLocal =
					if (used) {
						dirtyFlagsLocal or 16L
					} else {
						dirtyFlagsLocal or 8L
					}
			}
			choiceText = choiceView.resources.getString(if (used) R.string.push_result_used else R.string.push_result_other)
		}
		// This runs after the 128 block. The two branches exclude each other, since chosenBool
		// being true means bit 256 was set instead of 128.
		if ((dirtyFlagsLocal and 5) != 0L) {
			if (chosenBool) {
				choiceText = choiceView.resources.getString(R.string.try_unused)
			}
		}
		if ((dirtyFlagsLocal and 5) != 0L) {
			TextViewBindingAdapter.setText(titleView, createTimeText)
			TextViewBindingAdapter.setText(detailView, detailText)
			TextViewBindingAdapter.setText(choiceView, choiceText)
			mapButton.visibility = hasLocationVisibility
		}
		// The listener is attached only on bit 4, so rebinding a recycled row for a new model
		// leaves the existing listener in place.
		if ((dirtyFlagsLocal and 4) != 0L) {
			mapButton.setOnClickListener(clickListener)
		}
	}

	override fun onFieldChange(localFieldId: Int, obj: Any?, state: Int): Boolean {
		return false
	}

	init {
		val bindings = mapBindings(null, view, 5, null, null)
		val container = bindings[0] as LinearLayout
		container.tag = null
		titleView = bindings[1] as TextView
		titleView.tag = null
		detailView = bindings[2] as TextView
		detailView.tag = null
		choiceView = bindings[3] as TextView
		choiceView.tag = null
		mapButton = bindings[4] as ImageButton
		mapButton.tag = null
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

	override fun onClick(which: Int) {
		val message = this.model
		val viewModel = this.viewModel
		if (viewModel != null) {
			val latitude = message!!.Latitude
			val longitude = message.Longitude
			// The map is requested only when both coordinates are present, and each tap creates a
			// fresh EmptyCallback.
			if (latitude != null && longitude != null) {
				val callback = EmptyCallback()
				Analytics.dispatch(viewModel, "ShowMapDialog", latitude, longitude, 15.0f, callback)
			}
		}
	}
}
