/*
 * Binds a quiz answer page to a view model exposing six LiveData values, each observed in its own
 * slot 0-5: question text, answer choices, a busy flag, the typed or picked answer, an explanation
 * and the answer mode index. onFieldChange turns a change in slot n into dirty bit 1 shl n, and
 * executeBindings re-reads only the values whose bit, or the first-pass bit 0x80, is set, then
 * updates texts, visibilities, the RecyclerView adapter and the submit button. Clicks arrive in
 * onClick through three tagged ClickListeners: 1 opens a selection list of answers, 2 builds and
 * sends a QuizeAnswerModel, 3 goes back.
 */
package app.ui.binding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.alarm.billing.ApiClient
import adapter.AdapterFactory
import adapter.BindingAdapter
import app.action.AppHolder
import app.data.RouteDatabase
import app.home.AnswerSelectedCallback
import app.network.Analytics
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import androidx.databinding.adapters.TextViewBindingAdapter
import jp.taltevia.peacelite.BR
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.models.QuizeAnswerModel
import jp.taltevia.peacelite.models.QuizeModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QuizAnswerBinding(view: View) : SummaryBinding(null, view, 6), ClickHandler {
    /**
     * Handed to setTextWatcher on the first pass as the text-changed listener for answerInput.
     */
    val textWatcher = RouteDatabase(28, this)
    /**
     * Starts at all ones, but the constructor narrows it to 0x80, the bit that requests a full
     * first pass.
     */
    var dirtyFlags: Long = -1

    val messageText: TextView
    val titleText: TextView
    val answerList: RecyclerView
    val answerInput: EditText
    val choiceButton: Button
    val submitButton: Button
    val backButton: Button
    val submitListener: ClickListener
    val selectListener: ClickListener
    val backListener: ClickListener

    /**
     * Bits above 0xff in the local copy are scratch marks recording which branch each answerIndex
     * test took; they are never written back to dirtyFlags.
     */
    override fun executeBindings() {
        var flags: Long
        synchronized(this) {
            flags = dirtyFlags
            dirtyFlags = 0
        }

        // Bits 0-5 mark changed LiveData fields; 0x80 is set for the first binding.
        var answerSelectionImpl: MutableLiveData<List<QuizeModel.AnswerModel>>? = null
        var questionTextImpl: MutableLiveData<String>? = null
        var busyTriggerImpl: MutableLiveData<Boolean>? = null
        var messageTextImpl: MutableLiveData<String>? = null
        var explanationImpl: MutableLiveData<String>? = null
        var answerIndexImpl: MutableLiveData<Short?>? = null
        var questionText: String? = null
        var busy: Boolean = false
        var message: String? = null
        var explanation: String? = null
        var answerIndex: Short? = null
        val viewmodel = viewModel
        var answerIndexIs0 = false
        var answerIndexIs1 = false
        var answerIndexInt0 = 0
        var choiceButtonVisibility = 0
        // Each group below runs when its own field bit or 0x80 is set, so a full pass re-reads and
        // re-subscribes all six LiveData slots, while a single change touches only its own slot.
        if (flags and 0xffL != 0L) {

            if (flags and 0xc1L != 0L) {
                if (viewmodel != null) {
                    questionTextImpl = viewmodel.questionText
                }
                updateLiveDataRegistration(0, questionTextImpl)
                questionText = questionTextImpl?.value
            }
            if (flags and 0xc2L != 0L) {
                if (viewmodel != null) {
                    answerSelectionImpl = viewmodel.answerSelection
                }
                updateLiveDataRegistration(1, answerSelectionImpl)
            }
            if (flags and 0xc4L != 0L) {
                if (viewmodel != null) {
                    busyTriggerImpl = viewmodel.busyMediator
                }
                updateLiveDataRegistration(2, busyTriggerImpl)
                // safeUnbox turns a missing value into false.
                busy = ViewDataBinding.safeUnbox(busyTriggerImpl?.value)
            }
            if (flags and 0xc8L != 0L) {
                if (viewmodel != null) {
                    messageTextImpl = viewmodel.messageText
                }
                updateLiveDataRegistration(3, messageTextImpl)
                message = messageTextImpl?.value
            }
            if (flags and 0xd0L != 0L) {
                if (viewmodel != null) {
                    explanationImpl = viewmodel.explanation
                }
                updateLiveDataRegistration(4, explanationImpl)
                val explanation2 = explanationImpl?.value
                val rsrc = messageText.resources
                // The explanation is inserted into the toast_peace_message format string, and the
                // formatted result, not the raw value, is what messageText shows.
                explanation = java.lang.String.format(rsrc.getString(R.string.toast_peace_message), explanation2)
            }
            if (flags and 0xe0L != 0L) {
                if (viewmodel != null) {
                    answerIndexImpl = viewmodel.answerIndex
                }
                updateLiveDataRegistration(5, answerIndexImpl)
                answerIndex = answerIndexImpl?.value
                // A null index unboxes to 0, so until the model sets an index the page shows the
                // layout of index 0.
                val answerIndex2 = ViewDataBinding.safeUnbox(answerIndex)
                answerIndexInt0 = answerIndex2.toInt()
                answerIndexIs0 = answerIndex2.toInt() == 0
                answerIndexIs1 = answerIndex2.toInt() == 1

                if (flags and 0xe0L != 0L) {
                    // These scratch bits record the outcome: 0x4000 means the index is not 0 and
                    // 0x100 that it is not 1; since an index cannot be both, the 0x4100 test below
                    // passes whenever this block ran.
                    flags = if (answerIndexIs0) flags or 0x28000L else flags or 0x14000L
                }
                if (flags and 0xe0L != 0L) {
                    flags = if (answerIndexIs1) flags or 0x200L else flags or 0x100L
                }
                choiceButtonVisibility = if (answerIndexIs0) View.VISIBLE else View.GONE
            }
        }

        var answerIndexIs2 = false
        if (flags and 0x4100L != 0L) {
            // Worked example: index 2 leaves both earlier tests false, so this becomes true and
            // both the list and the input are shown while the choice button is gone; index 3 hides
            // all three.
            answerIndexIs2 = answerIndexInt0 == 2
        }

        // Index 0 shows the list and the choice button, 1 the text input, 2 both list and input.
        var answerInputVisibility = 0
        var answerListVisibility = 0
        if (flags and 0xe0L != 0L) {
            val showInput = if (answerIndexIs1) true else answerIndexIs2
            val showList = if (answerIndexIs0) true else answerIndexIs2

            if (flags and 0xe0L != 0L) {
                flags = if (showInput) flags or 0x2000L else flags or 0x1000L
            }
            if (flags and 0xe0L != 0L) {
                flags = if (showList) flags or 0x800L else flags or 0x400L
            }
            answerInputVisibility = if (showInput) View.VISIBLE else View.GONE
            answerListVisibility = if (showList) View.VISIBLE else View.GONE
        }

        if (flags and 0xd0L != 0L) {
            TextViewBindingAdapter.setText(messageText, explanation)
        }
        if (flags and 0xc1L != 0L) {
            TextViewBindingAdapter.setText(titleText, questionText)
        }
        if (flags and 0xe0L != 0L) {
            answerList.setVisibility(answerListVisibility)
            answerInput.setVisibility(answerInputVisibility)
            choiceButton.setVisibility(choiceButtonVisibility)
        }
        if (flags and 0xc2L != 0L) {
            // The adapter is only touched when both the choice list and the view model are
            // present; otherwise the current adapter keeps its old items. The factory is built on
            // each pass but invoked only when no adapter is installed yet; later passes hand the
            // new list and model to the existing BindingAdapter instead of replacing it.
            val list = answerSelectionImpl?.value
            if (list != null && viewmodel != null) {
                val factory = AdapterFactory(answerSelectionImpl!!, viewmodel, answerList, 3)
                if (answerList.adapter == null) {
                    val adapter = factory.invoke() as BindingAdapter
                    answerList.adapter = adapter
                    adapter.refresh()
                } else {
                    val adapter = answerList.adapter as BindingAdapter
                    adapter.items = list
                    adapter.viewModel = viewmodel
                    adapter.refresh()
                }
            }
        }
        if (flags and 0xc8L != 0L) {
            // onClick reads this same messageText value back as the answer text or answer ID, so
            // both views show what a submit would send.
            TextViewBindingAdapter.setText(answerInput, message)
            TextViewBindingAdapter.setText(choiceButton, message)
        }
        if (flags and 0x80L != 0L) {
            // Listeners and the text watcher are attached only on the first or an invalidated
            // pass; later LiveData changes never re-attach them.
            TextViewBindingAdapter.setTextWatcher(answerInput, null, null, null, textWatcher)
            choiceButton.setOnClickListener(selectListener)
            submitButton.setOnClickListener(submitListener)
            backButton.setOnClickListener(backListener)
        }
        if (flags and 0xc4L != 0L) {
            // The submit button's enabled state follows busyMediator's value directly, with null
            // treated as false.
            submitButton.isEnabled = busy
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x80L
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    /**
     * Slot n maps to bit 1 shl n, matching the order of the updateLiveDataRegistration calls in
     * executeBindings; changing one without the other routes changes to the wrong views. Only
     * whole-object changes (BR._all) count, and unknown slots return false, so no rebind is
     * scheduled.
     */
    override fun onFieldChange(index: Int, sender: Any?, fieldId: Int): Boolean {
        when (index) {
            0 -> {
                if (fieldId != BR._all) {
                    return false
                }
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x1
                }
                return true
            }
            1 -> {
                if (fieldId != BR._all) {
                    return false
                }
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x2
                }
                return true
            }
            2 -> {
                if (fieldId != BR._all) {
                    return false
                }
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x4
                }
                return true
            }
            3 -> {
                if (fieldId != BR._all) {
                    return false
                }
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x8
                }
                return true
            }
            4 -> {
                if (fieldId != BR._all) {
                    return false
                }
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x10
                }
                return true
            }
            5 -> {
                if (fieldId != BR._all) {
                    return false
                }
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x20
                }
                return true
            }
        }
        return false
    }

    override fun onClick(viewTag: Int) {
        when (viewTag) {
            1 -> {
                val viewmodel = viewModel
                if (viewmodel != null) {
                    val answerSelection = viewmodel.answerSelection
                    // Nothing happens until the choice list has loaded; the labels shown are the
                    // Answer fields in list order, and the same array is handed to
                    // AnswerSelectedCallback.
                    if (answerSelection.value != null) {
                        val title = AppHolder.app.resources.getString(R.string.question_title)
                        val answers = answerSelection.value!!.map { item -> item.Answer }.toTypedArray()
                        Analytics.dispatch(
                            viewmodel,
                            "ShowSelectList",
                            title,
                            answers,
                            AnswerSelectedCallback(viewmodel, answers),
                            32
                        )
                    }
                }
            }
            2 -> {
                val viewmodel = viewModel
                if (viewmodel != null) {
                    // A request is built only when busy is not already true (null counts as not
                    // busy) and a quiz is loaded; busy is set first, so repeated taps while
                    // sending are ignored.
                    if (viewmodel.getIsBusy().value != true && viewmodel.quizModel != null) {
                        viewmodel.getIsBusy().value = true
                        val client = ApiClient
                        try {
                            val data = QuizeAnswerModel()
                            val quizModel = viewmodel.quizModel!!
                            data.QuizeID = quizModel.QuizeID
                            val answerEntity = viewmodel.answerIndex
                            val answerChoiceIndex = answerEntity.value
                            // With index 0, an empty answer text and the picked answer's ID (kept in
                            // messageText) are sent. With any other index, or null, the typed message and
                            // a null answer ID are sent.
                            data.Answer = (
                                if (answerChoiceIndex != null && answerChoiceIndex.toInt() == 0) {
                                    ""
                                } else {
                                    viewmodel.messageText.value
                                }
                            )
                            val answerChoiceIndex2 = answerEntity.value
                            data.AnswerID = (
                                if (answerChoiceIndex2 != null && answerChoiceIndex2.toInt() == 0) {
                                    // Worked example: a stored message of "12" becomes AnswerID
                                    // 12, and a null message gives a null ID; a non-numeric value
                                    // such as "abc", or one outside the Short range, makes toShort
                                    // throw, which the catch below turns into a reset busy flag
                                    // and a retry page.
                                    viewmodel.messageText.value?.toShort()
                                } else {
                                    null
                                }
                            )
                            // The send runs in viewModelScope on the main dispatcher, so it is
                            // cancelled if the view model is cleared, and failures inside
                            // sendAnswer are not caught by the surrounding try, which covers only
                            // building the request. The busy flag stays true after launching.
                            viewmodel.viewModelScope.launch(Dispatchers.Main) {
                                viewmodel.sendAnswer(client, data)
                            }
                            return
                        } catch (e: Exception) {
                            viewmodel.getIsBusy().value = false
                            Analytics.dispatch(viewmodel, "ShowRetryPage")
                        }
                    }
                }
            }
            3 -> {
                val viewmodel = viewModel
                if (viewmodel != null) {
                    Analytics.dispatch(viewmodel, "BackPage")
                }
            }
        }
    }

    init {
        // Slots 0-7 come from the layout in this order: root, messageText, titleText, answerList,
        // answerInput, choiceButton, submitButton, backButton; the listener tags 1, 2 and 3 match
        // the branches of onClick.
        val bindings = ViewDataBinding.mapBindings(null, view, 8, null, null)
        (bindings[0] as LinearLayout).setTag(null)
        messageText = bindings[1] as TextView
        messageText.setTag(null)
        titleText = bindings[2] as TextView
        titleText.setTag(null)
        answerList = bindings[3] as RecyclerView
        answerList.setTag(null)
        answerInput = bindings[4] as EditText
        answerInput.setTag(null)
        choiceButton = bindings[5] as Button
        choiceButton.setTag(null)
        submitButton = bindings[6] as Button
        submitButton.setTag(null)
        backButton = bindings[7] as Button
        backButton.setTag(null)
        setRootTag(view)
        submitListener = ClickListener(this, 2)
        selectListener = ClickListener(this, 1)
        backListener = ClickListener(this, 3)
        synchronized(this) {
            dirtyFlags = 0x80L
        }
        requestRebind()
    }
}
