/*
 * Binds a page with two custom ScrollViews from ScrollPanelBinding, a title, a message and two
 * buttons to four LiveData values on the view model: phoneNumber, successVisible, pinCode and
 * errorVisible. These are observed as local fields 0 to 3, so onFieldChange sets bit 1, 2, 4 or 8.
 * executeBindings then refreshes only the view that depends on that bit, setting texts either as
 * is or parsed as HTML. Bit 32, set on creation and by invalidateAll, attaches the click and
 * scroll listeners. Clicks reach onClick as id 2 (nextClickListener) or id 4 (closeClickListener).
 */
package app.ui.binding

import androidx.databinding.ViewDataBinding
import android.text.Html
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import app.action.AppHolder
import app.action.slideInOut
import app.network.Analytics
import app.analytics.AnalyticsLogger
import app.prefs.saveBooleanPreference
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import androidx.databinding.adapters.TextViewBindingAdapter
import handler.ScrollToLastHandler
import jp.taltevia.peacelite.controls.ScrollView

class TermsPageBinding private constructor(view: View, os: Array<Any>) :
    ScrollPanelBinding(view, os[4] as ScrollView, os[1] as ScrollView), ClickHandler {
    val titleText: TextView
    val nextButton: Button
    val messageText: TextView
    val closeButton: Button
    /**
     * Bits 1, 2, 4 and 8 mark phoneNumber, successVisible, pinCode and errorVisible, and 32 marks
     * a full rebind; 0x40/0x80 and 0x100/0x200 are set inside executeBindings to choose how the
     * message and title are set.
     */
    var dirtyFlags: Long
    public override fun executeBindings() {
        var flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0L
        }
        val model = viewModel
        var title: String? = null
        var titleEmpty = false
        var closeEnabled = false
        var message: String? = null
        var messageEmpty = false
        var nextEnabled = false
        // The masks 0x31, 0x32, 0x34 and 0x38 each join one data bit with 0x10 and 0x20, so a full
        // rebind recomputes all four values.
        if (flags and 0x3fL != 0L) {
            if (flags and 0x31L != 0L) {
                val titleData = model?.phoneNumber
                updateLiveDataRegistration(0, titleData)
                if (titleData != null) {
                    title = titleData.value as String?
                }
                titleEmpty = title === ""
                // This choice sets 0x200 or 0x100, which decides below whether the title is set
                // directly or first parsed as HTML.
                if (titleEmpty) {
                    flags = flags or 0x200L
                } else {
                    flags = flags or 0x100L
                }
            }
            if (flags and 0x32L != 0L) {
                val closeData = model?.successVisible
                updateLiveDataRegistration(1, closeData)
                // safeUnbox maps a null value to false, so without a model the close button is
                // disabled.
                closeEnabled = safeUnbox(closeData?.value as Boolean?)
            }
            if (flags and 0x34L != 0L) {
                val messageData = model?.pinCode
                updateLiveDataRegistration(2, messageData)
                if (messageData != null) {
                    message = messageData.value as String?
                }
                messageEmpty = message === ""
                if (messageEmpty) {
                    flags = flags or 0x80L
                } else {
                    flags = flags or 0x40L
                }
            }
            if (flags and 0x38L != 0L) {
                val nextData = model?.errorVisible
                updateLiveDataRegistration(3, nextData)
                // With no model or no value, nextEnabled is false and the next button is disabled.
                nextEnabled = safeUnbox(nextData?.value as Boolean?)
            }
        }
        // An empty text is shown as is, anything else is parsed as HTML.
        var titleValue: CharSequence? = if (flags and 0x100L != 0L) Html.fromHtml(title, 63) else null
        var messageValue: CharSequence? = if (flags and 0x40L != 0L) Html.fromHtml(message, 63) else null
        // Outside its own mask each text is reset to null, but it is applied only under that same
        // mask below, so the null is never shown.
        if (flags and 0x34L != 0L) {
            if (messageEmpty) {
                messageValue = ""
            }
        } else {
            messageValue = null
        }
        if (flags and 0x31L != 0L) {
            if (titleEmpty) {
                titleValue = ""
            }
        } else {
            titleValue = null
        }
        if (flags and 0x31L != 0L) {
            TextViewBindingAdapter.setText(titleText, titleValue)
        }
        if (flags and 0x38L != 0L) {
            nextButton.setEnabled(nextEnabled)
        }
        if (flags and 0x20L != 0L) {
            nextButton.setOnClickListener(nextClickListener)
            closeButton.setOnClickListener(closeClickListener)
            // The top scroll view gets the handler built with id 3, and the bottom one gets the
            // handler built with id 1.
            topScroll.setOnScrollToLastListener(bottomScrollListener)
            bottomScroll.setOnScrollToLastListener(topScrollListener)
        }
        if (flags and 0x34L != 0L) {
            TextViewBindingAdapter.setText(messageText, messageValue)
        }
        if (flags and 0x32L != 0L) {
            closeButton.setEnabled(closeEnabled)
        }
    }

    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 32L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    val nextClickListener: ClickListener
    val closeClickListener: ClickListener
    val bottomScrollListener: ScrollToLastHandler
    val topScrollListener: ScrollToLastHandler

    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 1L
                    }
                    return true
                }
                return false
            }
            1 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 2L
                    }
                    return true
                }
                return false
            }
            2 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 4L
                    }
                    return true
                }
                return false
            }
            3 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 8L
                    }
                    return true
                }
                return false
            }
        }
        return false
    }

    /**
     * Id 2 logs "psl-kiyaku2" only while canRetry is false, sets it to true so the log is not
     * repeated for this model, then calls slideInOut with the two ids listed in includeViews. Id 4
     * stores "app_initialized" as true and dispatches "BackPage". Both do nothing when viewModel
     * is null.
     */
    override fun onClick(id: Int) {
        when (id) {
            2 -> {
                val model = viewModel
                if (model != null) {
                    if (!model.canRetry) {
                        AnalyticsLogger.logEvent("psl-kiyaku2")
                        model.canRetry = true
                    }
                    slideInOut(2131231277, 2131231172, model)
                }
            }
            4 -> {
                val model = viewModel
                if (model != null) {
                    AppHolder.app.saveBooleanPreference("app_initialized", true)
                    Analytics.dispatch(model, "BackPage")
                }
            }
            else -> return
        }
    }

    init {
        dirtyFlags = -1L
        (os[0] as FrameLayout).setTag(null)
        // The os slots are 0 root frame, 1 and 4 the scroll views passed to the superclass, 2
        // title, 3 next button, 5 message and 6 close button.
        titleText = os[2] as TextView
        titleText.setTag(null)
        nextButton = os[3] as Button
        nextButton.setTag(null)
        messageText = os[5] as TextView
        messageText.setTag(null)
        closeButton = os[6] as Button
        closeButton.setTag(null)
        topScroll.setTag(null)
        bottomScroll.setTag(null)
        setRootTag(view)
        // Both scroll handlers and both click listeners take this binding as handler; their ids
        // are fixed here.
        bottomScrollListener = ScrollToLastHandler(3, this)
        topScrollListener = ScrollToLastHandler(1, this)
        closeClickListener = ClickListener(this, 4)
        nextClickListener = ClickListener(this, 2)
        synchronized(this) {
            dirtyFlags = 32L
        }
        requestRebind()
    }

    /**
     * Maps nine binding slots from the root; includeViews puts the two ids that slideInOut uses at
     * slots 7 and 8.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 9, null, includeViews))

    companion object {
        val includeViews: SparseIntArray = SparseIntArray()
        init {
            includeViews.put(2131231277, 7)
            includeViews.put(2131231172, 8)
        }
    }
}
