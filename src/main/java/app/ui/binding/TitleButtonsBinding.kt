/*
 * Binds a confirmation screen to a ConfirmModel. The serialKey and nickName LiveData values,
 * observed under local ids 0 and 1, fill the TextViews object4 and object3, and three buttons
 * report taps with ids 1, 2 and 3. onClick turns those taps into router messages: id 1 shows the
 * dashboard, id 2 asks for a confirm dialog with cancel and confirm labels and a ChoiceListener,
 * and id 3 goes back. The private extension helpers at the end map the call forms used here onto
 * Analytics.dispatch, so every message ends in dispatch. The companion's inflate builds the
 * binding from fragment_contract through DataBindingUtil.
 */
package app.ui.binding

import androidx.databinding.adapters.TextViewBindingAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import app.viewmodel.ConfirmModel
import util.sequence.ChoiceListener
import app.action.AppHolder
import androidx.databinding.ViewDataBinding
import app.network.Analytics
import jp.taltevia.peacelite.R
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import app.network.Analytics as AppNavigator

class TitleButtonsBinding private constructor(view: View, args: Array<Any?>) :
    ViewDataBinding(null, view, 2), ClickHandler {
    companion object {
        /** Inflates fragment_contract, as a generated binding's inflate does. */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TitleButtonsBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_contract, parent, attachToParent)
    }

    /**
     * Stored bits: 1 means serialKey changed, 2 means nickName changed, 8 means setup is due.
     * Masks 13 and 14 both include bit 8, so the first pass reads both values.
     */
    var mDirtyFlags: Long = -1L
    val listener1: ClickListener
    val listener2: ClickListener
    val listener3: ClickListener
    var mModel: ConfirmModel? = null

    /**
     * The layout's view model, kept in mModel.
     */
    var viewModel: ConfirmModel?
        get() = mModel
        set(value) {
            mModel = value
        }
    val object0: Button
    val object1: Button
    val object2: Button
    val object3: TextView
    val object4: TextView

    /**
     * mapBindings collects 6 views: the root LinearLayout at 0, TextViews at 1 and 2, and buttons
     * at 3 to 5.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 6, null, null))

    init {
        (args[0] as LinearLayout).setTag(null)
        object0 = args[3] as Button
        object0.setTag(null)
        object1 = args[4] as Button
        object1.setTag(null)
        object2 = args[5] as Button
        object2.setTag(null)
        object3 = args[1] as TextView
        object3.setTag(null)
        object4 = args[2] as TextView
        object4.setTag(null)
        setRootTag(view)
        listener2 = ClickListener(this, 2)
        listener3 = ClickListener(this, 3)
        listener1 = ClickListener(this, 1)
        synchronized(this) {
            mDirtyFlags = 8
        }
        requestRebind()
    }

    public override fun executeBindings() {
        val _l: Long
        val model: ConfirmModel?
        var message: String? = null
        // Reading and clearing under the lock keeps a change that arrives during this pass for the
        // next pass.
        synchronized(this) {
            _l = mDirtyFlags
            mDirtyFlags = 0
        }
        var title: String? = null
        model = mModel
        if ((_l and 15) != 0L) {
            if ((_l and 13) != 0L) {
                val d: LiveData<*>? = if (model != null) model.serialKey else null
                updateLiveDataRegistration(0, d)
                // A null model or a null value leaves message null, which the TextView shows as
                // empty text.
                message = if (d != null) d.value as String? else null
            }
            if ((_l and 14) != 0L) {
                val j: LiveData<*>? = if (model != null) model.nickName else null
                updateLiveDataRegistration(1, j)
                if (j != null) {
                    title = j.value as String?
                }
            }
        }
        if ((_l and 14) != 0L) {
            // object3 gets the nickname and object4 the serial key. Each is written only when its
            // own bit or the setup bit was dirty.
            TextViewBindingAdapter.setText(object3, title)
        }
        if ((_l and 13) != 0L) {
            TextViewBindingAdapter.setText(object4, message)
        }
        if ((_l and 8) != 0L) {
            object0.setOnClickListener(listener1)
            object1.setOnClickListener(listener2)
            object2.setOnClickListener(listener3)
        }
    }

    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }

    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 8
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    /**
     * Local id 0 sets bit 1 and id 1 sets bit 2, and only for field id 0.
     */
    public override fun onFieldChange(i: Int, obj: Any?, i2: Int): Boolean {
        if (i != 0) {
            if (i != 1) {
                return false
            }

            if (i2 == 0x0) {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x2
                }
                return true
            }
            return false
        }

        if (i2 == 0x0) {
            synchronized(this) {
                mDirtyFlags = mDirtyFlags or 0x1
            }
            return true
        }
        return false
    }

    public override fun onClick(i: Int) {
        // Id 1 comes from object0, id 2 from object1, and id 3 from object2.
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    val model = mModel
                    if (model != null) {
                        // Goes through the seven-argument helper, which calls dispatch on the
                        // given router with the model, the message and three null extras.
                        AppNavigator.send(Analytics.instance, model, "BackPage", null, null, null, 56)
                    }
                }
            } else {
                val model = mModel
                if (model != null) {
                    // The listener is built from 5 and the model, and it is handed to the confirm
                    // request as the handler for the choice.
                    val listener = ChoiceListener(5, model)
                    Analytics.instance.send(
                        model, "ShowConfirm",
                        AppHolder.app.resources.getString(R.string.cancel),
                        AppHolder.app.resources.getString(R.string.confirm),
                        true, listener
                    )
                }
            }
        } else {
            val model = mModel
            if (model != null) {
                AppNavigator.send(Analytics.instance, model, "ShowPage", R.id.navDashboard, null, null, 56)
            }
        }
    }
}

/** The router calls in the forms this binding writes them, on app.network.Analytics. */
private val Analytics.instance: Analytics get() = this
/**
 * Forwards all six arguments to dispatch unchanged; the confirm request uses this form.
 */
private fun Analytics.send(sender: Any, message: String, a: Any?, b: Any?, c: Any?, d: Any?) = dispatch(sender, message, a, b, c, d)
/**
 * Calls dispatch on router, not on the receiver. Here both are the same object, supplied through
 * instance.
 */
private fun Analytics.send(router: Analytics, sender: Any, message: String, a: Any?, b: Any?, c: Any?, mask: Int) = router.dispatch(sender, message, a, b, c)
