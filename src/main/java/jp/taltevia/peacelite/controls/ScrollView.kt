/*
 * Watches vertical scrolling and, once the bottom of the first child is reached, casts the
 * listener's target to TermsPageBinding and raises a visibility flag on its view model, chosen by
 * the listener's type. The listener is stored in _listener, either directly or through
 * setOnScrollToLastListener.
 */
package jp.taltevia.peacelite.controls

import adapter.ScrollToLastListener
import android.content.Context
import android.util.AttributeSet
import androidx.core.view.children
import app.ui.binding.TermsPageBinding
import jp.taltevia.peacelite.R

/**
 * ScrollView that notifies a listener when it is scrolled to the end of its content.
 */
class ScrollView : android.widget.ScrollView {

    // Listener fireing on Scroll Event
    var _listener: ScrollToLastListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.ScrollView,
            0, 0).run {
            try {
                if (hasValue(R.styleable.ScrollView_scrollToLast)) {
                    getString(R.styleable.ScrollView_scrollToLast)
                }
            } finally {
                // Recycling in finally returns the TypedArray even if reading the attribute
                // throws.
                recycle()
            }
        }
    }

    // fire listener when the end of the content is reached
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        // Needs at least one child, or first() throws; with a child height of 2000 and a view
        // height of 800, this fires once t >= 1200.
        if (t >= children.first().height - this.height) {
            _listener?.run {
                val page = target as TermsPageBinding
                // Type 1 shows success and type 3 shows error; other types, or a null viewModel,
                // do nothing.
                when(this.type) {
                    1 ->
                    {
                        page.viewModel?.run {
                            successVisible.value = true
                        } ?: return
                    }
                    3 ->
                    {
                        page.viewModel?.run {
                            errorVisible.value = true
                        }?: return
                    }
                    else ->
                        return
                }
            }
        }
    }

    fun setOnScrollToLastListener(listener: ScrollToLastListener?) {
        this._listener = listener
    }
}
