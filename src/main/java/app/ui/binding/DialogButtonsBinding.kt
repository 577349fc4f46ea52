/*
 * Binds a two-button dialog layout to a DialogModel. The constructor maps three views, builds two
 * click listeners with ids 1 and 2, and schedules a first rebind. executeBindings attaches those
 * listeners to the buttons when bit 2 is dirty, and onClick routes each id back into the model.
 * Either button writes a Boolean into model.result, runs the model's callback, then clears and
 * dismisses the dialog held in AppHolder. The model must be set before a tap, or the tap does
 * nothing.
 */
package app.ui.binding

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import app.home.DialogModel
import app.action.AppHolder
import androidx.databinding.ViewDataBinding
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener

class DialogButtonsBinding private constructor(view: View, args: Array<Any?>) :
    ViewDataBinding(null, view, 0), ClickHandler {
    /**
     * Starts with every bit set. init and invalidateAll narrow it to 2, the only bit
     * executeBindings tests. It is read and written under the instance lock.
     */
    var mDirtyFlags: Long = -1L
    /**
     * listener1 reports id 1 for object0 (result false) and listener2 reports id 2 for object1
     * (result true).
     */
    val listener1: ClickListener
    val listener2: ClickListener
    var mModel: DialogModel? = null

    /**
     * The layout's model variable, kept in mModel.
     */
    var model: DialogModel?
        get() = mModel
        set(value) {
            mModel = value
        }
    val object0: Button
    val object1: Button

    /**
     * mapBindings collects 3 views: the root FrameLayout at index 0 and the two buttons at 1 and
     * 2.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 3, null, null))

    init {
        (args[0] as FrameLayout).setTag(null)
        object0 = args[1] as Button
        object0.setTag(null)
        object1 = args[2] as Button
        object1.setTag(null)
        setRootTag(view)
        listener1 = ClickListener(this, 1)
        listener2 = ClickListener(this, 2)
        // Marks listener setup as pending so the first executeBindings attaches the listeners;
        // requestRebind schedules that pass.
        synchronized(this) {
            mDirtyFlags = 2
        }
        requestRebind()
    }

    public override fun executeBindings() {
        var _l: Long
        // The flags are read and cleared in one locked step. An invalidateAll that lands before is
        // consumed by this pass, and one that lands after sets bits for the next pass.
        synchronized(this) {
            _l = mDirtyFlags
            mDirtyFlags = 0
        }
        if ((_l and 2) != 0L) {
            object0.setOnClickListener(listener1)
            object1.setOnClickListener(listener2)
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

    /**
     * The superclass is given 0 local field ids, so nothing is observed and no change is ever
     * handled.
     */
    public override fun onFieldChange(i: Int, obj: Any?, i2: Int): Boolean {
        return false
    }


    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2
        }
        requestRebind()
    }

    /**
     * No layout variable is declared; model is assigned directly, so every id is rejected.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }
    /**
     * Id 2 comes from object1 and stores true; id 1 comes from object0 and stores false. With a
     * null model the tap does nothing, and the dialog is not dismissed either.
     */
    public override fun onClick(i: Int) {
        if (i == 2) {
            val model = mModel
            if (model != null) {
                // The result is set before the callback runs, so the callback can read which
                // button was pressed.
                model.result = true
                val callback = model.callback
                if (callback != null) {
                    callback.invoke()
                }
                val dialog = AppHolder.dialog
                if (dialog != null) {
                    try {
                        // The holder is cleared before dismiss, so it no longer points at the
                        // dialog even if dismiss throws; the exception is only logged.
                        AppHolder.dialog = null
                        dialog.dismiss()
                    } catch (e: Exception) {
                        Log.d("DEBUG", e.toString())
                    }
                }
            }
        } else if (i == 1) {
            val model = mModel
            if (model != null) {
                model.result = false
                val callback = model.callback
                if (callback != null) {
                    callback.invoke()
                }
                val dialog = AppHolder.dialog
                if (dialog != null) {
                    try {
                        AppHolder.dialog = null
                        dialog.dismiss()
                    } catch (e: Exception) {
                        Log.d("DEBUG", e.toString())
                    }
                }
            }
        }
    }
}
