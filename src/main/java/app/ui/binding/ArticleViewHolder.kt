/*
 * Binds a screen of four buttons (FAQ, two terms entries and back) so that each tap becomes a
 * message dispatched through Analytics, with the current viewModel as sender. The constructor maps
 * the views, creates one ClickListener per button and schedules a first pass, and that pass
 * attaches the listeners. No view text depends on data, so 2 is the only dirty bit used. viewModel
 * is read when a tap happens rather than bound, which is why assigning it requests no rebind.
 */
package app.ui.binding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import app.action.AppHolder
import app.network.Analytics
import app.network.MessageRouter
import app.status.ArticleViewModel
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import jp.taltevia.peacelite.R

class ArticleViewHolder(
	view: View
) : ViewDataBinding(null, view, 0), ClickHandler {
	/**
	 * Holds the pending work as a bit set. It starts as all ones, but the constructor replaces it
	 * with 2 before any pass runs, and 2 is the only bit executeBindings tests.
	 */
	private var dirtyFlags = -1L
	private val secondTermsListener: ClickListener
	private val backListener: ClickListener
	private val faqListener: ClickListener
	private val firstTermsListener: ClickListener
	val faqButton: Button
	val firstTermsButton: Button
	val secondTermsButton: Button
	val backButton: Button
	var viewModel: ArticleViewModel? = null

	override fun executeBindings() {
		var dirtyFlagsLocal: Long
		// Snapshot and clear the flags under the lock, so that an invalidateAll from another
		// thread lands in the next pass instead of being lost.
		synchronized(this) {
			dirtyFlagsLocal = dirtyFlags
			dirtyFlags = 0
		}
		if ((dirtyFlagsLocal and 2) != 0L) {
			faqButton.setOnClickListener(faqListener)
			firstTermsButton.setOnClickListener(firstTermsListener)
			secondTermsButton.setOnClickListener(secondTermsListener)
			backButton.setOnClickListener(backListener)
		}
	}

	override fun onFieldChange(localFieldId: Int, obj: Any?, state: Int): Boolean {
		return false
	}

	init {
		// The array holds the five tagged views: index 0 is the root layout and 1 to 4 are the
		// buttons, in the order they are assigned below.
		val bindings = mapBindings(null, view, 5, null, null)
		val container = bindings[0] as LinearLayout
		container.tag = null
		faqButton = bindings[1] as Button
		faqButton.tag = null
		firstTermsButton = bindings[2] as Button
		firstTermsButton.tag = null
		secondTermsButton = bindings[3] as Button
		secondTermsButton.tag = null
		backButton = bindings[4] as Button
		backButton.tag = null
		setRootTag(view)
		// The number given to each listener matches a case in onClick: 1 is FAQ, 2 the first
		// terms, 3 the second terms and 4 back.
		secondTermsListener = ClickListener(this, 3)
		backListener = ClickListener(this, 4)
		faqListener = ClickListener(this, 1)
		firstTermsListener = ClickListener(this, 2)
		synchronized(this) {
			dirtyFlags = 0x2L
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
			dirtyFlags = 0x2L
		}
		requestRebind()
	}

	override fun setVariable(variableId: Int, value: Any?): Boolean {
		return false
	}
	/**
	 * Each case does nothing while viewModel is null, so taps made before it is assigned are
	 * dropped.
	 */
	override fun onClick(which: Int) {
		when (which) {
			1 -> {
				val viewModel = this.viewModel
				if (viewModel != null) {
					AppNavigator.navigate(Analytics, viewModel, "OpenUrl", "https://app.example/faq/", null, null, 56)
				}
			}
			2 -> {
				val viewModel = this.viewModel
				if (viewModel != null) {
					// The terms dialog is dispatched only when Description0 is non-null and
					// non-empty. Its title comes from the app's resources and is sent together
					// with the description text.
					if (viewModel.article?.Description0 != null) {
						if (viewModel.article?.Description0 != "") {
							val title = AppHolder.app.resources.getString(R.string.term_title_1)
							AppNavigator.navigate(Analytics, viewModel, "ShowTermsDialog", title,
								viewModel.article!!.Description0, null, 48)
						}
					}
				}
			}
			3 -> {
				val viewModel = this.viewModel
				if (viewModel != null) {
					if (viewModel.article?.Description1 != null) {
						if (viewModel.article?.Description1 != "") {
						val title = AppHolder.app.resources.getString(R.string.term_title_2)
						AppNavigator.navigate(Analytics, viewModel, "ShowTermsDialog", title,
							viewModel.article!!.Description1, null, 48)
						}
					}
				}
			}
			4 -> {
				val viewModel = this.viewModel
				if (viewModel != null) {
					AppNavigator.navigate(Analytics, viewModel, "BackToHome", null, null, null, 56)
				}
			}
		}
	}
}

/** The router call in the form this binding writes it, on app.network.Analytics. */
private object AppNavigator {
	fun navigate(router: MessageRouter, sender: Any, message: String, a: Any?, b: Any?, c: Any?, mask: Int) =
		router.dispatch(sender, message, a, b, c)
}
