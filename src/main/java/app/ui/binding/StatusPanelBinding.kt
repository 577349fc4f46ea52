/*
 * Binds a result panel to a QuizViewModel with the same dirty-bit scheme. LiveData slots 0 to 3
 * (isMultiAnswer, resultText, point, answerText) set bits 0x1 to 0x8 through onFieldChange, and
 * 0x20 is the full-rebind bit. executeBindings clears the flags under the lock and updates only
 * the views whose mask matches. resultText is read as a pass flag that switches the title text and
 * colour, and shows either the content block with the primary button or the footer. Two
 * ClickListener ids route through onClick to the score page or back home.
 */
package app.ui.binding

import android.text.Html
import android.text.Spanned
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.databinding.adapters.TextViewBindingAdapter
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import jp.taltevia.peacelite.R
import app.network.Analytics
import app.home.QuizViewModel

/**
 * ステータスパネルの設定。
 */
class StatusPanelBinding(root: View) :
    SummaryHeaderBinding(
        null, root, 4
    ),
    ClickHandler {
    /**
     * Each mask pairs one field bit with 0x30, for example 0x34 for point, so a full rebind (0x20)
     * refreshes every view from a snapshot that was taken and cleared under the lock.
     */
    override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0
        }

        val data: QuizViewModel? = viewModel
        var textSize = 0.0f
        var contentVisible = 0
        var footerVisible = 0
        var title: String? = null
        var titleColor = 0
        var body: Spanned? = null
        var answer: String? = null
        if ((dirtyFlags and 0x3f) != 0L) {
            if ((dirtyFlags and 0x31) != 0L) {
                val isMultiAnswer = data?.isMultiAnswer
                updateLiveDataRegistration(0, isMultiAnswer)
                // A null view model or value unboxes to false, which selects the second dimension
                // resource.
                val multi = safeUnbox(isMultiAnswer?.value as Boolean?)
                if ((dirtyFlags and 0x31) != 0L) {
                    dirtyFlags = dirtyFlags or (if (multi) 0x80/* 128 */ else 0x40/* 64 */).toLong()
                }
                // getDimension returns pixels, which is why the size is later applied with
                // COMPLEX_UNIT_PX.
                textSize = subtitleView.resources.getDimension(
                    if (multi) 2131099731 else 2131099732
                )
            }
            if ((dirtyFlags and 0x32) != 0L) {
                val resultText = data?.resultText
                updateLiveDataRegistration(1, resultText)
                // resultText is unboxed as a Boolean. Null counts as false, which hides the
                // content and the primary button and shows the footer.
                val passed = safeUnbox(resultText?.value as Boolean?)
                if ((dirtyFlags and 0x32) != 0L) {
                    dirtyFlags = dirtyFlags or if (passed) 0xAA00L else 0x5500L
                }
                contentVisible = if (passed) View.VISIBLE else View.GONE
                footerVisible = if (passed) View.GONE else View.VISIBLE
                val titleRes = if (passed) 2131886513 else 2131886519
                title = titleView.resources.getString(titleRes)
                @ColorRes
                val colorRes = if (passed) 2131034160 else 2131034212
                titleColor = titleView.context.getColor(colorRes)
            }
            if ((dirtyFlags and 0x34) != 0L) {
                val resultText = data?.point

                updateLiveDataRegistration(2, resultText)

                // The point value is passed to the format as is, even when null, and the result is
                // parsed as legacy HTML, so markup in the format string is rendered.
                body = Html.fromHtml(String.format(htmlView.resources.getString(R.string.quize_result_format), resultText?.value), Html.FROM_HTML_MODE_LEGACY)

            }
            if ((dirtyFlags and 0x38) != 0L) {
                val resultText = data?.answerText
                updateLiveDataRegistration(3, resultText)
                // answer stays null when the LiveData is missing, which clears the subtitle text.
                if (resultText != null) {
                    answer = resultText.value as String?
                }
            }
        }
        // primaryButton reuses contentVisible, so it only appears together with the content block
        // when the result is passed.
        if ((dirtyFlags and 0x32) != 0L) {
            titleView.setTextColor(titleColor)
            TextViewBindingAdapter.setText(titleView, title)
            contentLayout.visibility = contentVisible
            footerLayout.visibility = footerVisible
            primaryButton.visibility = contentVisible
        }
        if ((dirtyFlags and 0x31) != 0L) {
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
        if ((dirtyFlags and 0x38) != 0L) {
            TextViewBindingAdapter.setText(subtitleView, answer)
        }
        if ((dirtyFlags and 0x34) != 0L) {
            TextViewBindingAdapter.setText(htmlView, body)
        }
        // Click listeners are attached only on a full rebind.
        if ((dirtyFlags and 0x20) != 0L) {
            primaryButton.setOnClickListener(primaryClickListener)
            secondaryButton.setOnClickListener(secondaryClickListener)
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    /**
     * This replaces the flags with 0x20; every mask includes that bit, so all views are rebound
     * and the listeners reattached.
     */
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x20L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    /**
     * Slot n sets bit 1 shl n when fieldId is 0, the id for a LiveData value change. Returning
     * true lets the base class schedule a rebind; any other slot or field id is ignored.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        return when (localFieldId) {
            0 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x1L
                    }
                    true
                } else false
            }
            1 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x2L
                    }
                    true
                } else false
            }
            2 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x4L
                    }
                    true
                } else false
            }
            3 -> {
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x8L
                    }
                    true
                } else false
            }
            else -> false
        }
    }

    /**
     * Id 1 comes from primaryClickListener and id 2 from secondaryClickListener. Nothing happens
     * while viewModel is null.
     */
    override fun onClick(id: Int) {
        when (id) {
            1 -> viewModel?.also { data ->
                Analytics.dispatch(data, "ShowPage", R.id.score)
            }
            2 -> viewModel?.backToHome()
        }
    }

    val primaryClickListener: ClickListener

    val secondaryClickListener: ClickListener

    val contentLayout: LinearLayout
    val footerLayout: LinearLayout
    val htmlView: TextView
    val primaryButton: Button
    var dirtyFlags: Long
    val secondaryButton: Button
    val subtitleView: TextView
    val titleView: TextView

    companion object {
        /**
         * This registers R.id.rootView as binding slot 8, so mapBindings finds that view by its id
         * rather than by a binding tag.
         */
        val sViewIds = SparseIntArray().apply {
            put(R.id.rootView, 8)
        }
    }

    init {
        // The 9 slots cover the eight tagged views plus the id-mapped view in slot 8. Each tagged
        // view has its tag cleared after capture.
        val bindings = mapBindings(null, root, 9, null, sViewIds)
        val binding = bindings[8] as TextView
        val binding1 = bindings[0] as LinearLayout
        binding1.tag = null
        titleView = bindings[1] as TextView
        titleView.tag = null
        subtitleView = bindings[2] as TextView
        subtitleView.tag = null
        contentLayout = bindings[3] as LinearLayout
        contentLayout.tag = null
        htmlView = bindings[4] as TextView
        htmlView.tag = null
        footerLayout = bindings[5] as LinearLayout
        footerLayout.tag = null
        primaryButton = bindings[6] as Button
        primaryButton.tag = null
        secondaryButton = bindings[7] as Button
        secondaryButton.tag = null
        setRootTag(root)
        // listeners
        secondaryClickListener = ClickListener(this, 2)
        primaryClickListener = ClickListener(this, 1)
        // The flags are set to -1 to initialise the property, then replaced under the lock with
        // 0x20, so the first pass binds everything.
        dirtyFlags = -1L
        synchronized(this) {
            dirtyFlags = 0x20/* 32 */.toLong()
        }
        requestRebind()
    }
}
