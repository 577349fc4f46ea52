/*
 * Binds an input screen to a StartupViewModel. Two LiveData fields, isBusy and serialKeyData, are
 * observed under local ids 0 and 1, and onFieldChange turns their changes into dirty bits 1 and 2.
 * executeBindings turns isBusy into the visibility of object4, pushes serialKeyData into the
 * EditText, and on bit 8 does one-time setup of a text watcher and three listeners. Taps return
 * through onClick. Id 2 starts reading the entered serial key on the view model's scope when the
 * key is non-empty, and id 3 asks DialogRouter to show the input dialog page.
 */
package app.ui.binding

import androidx.databinding.adapters.TextViewBindingAdapter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import app.purchase.ReadSerialKeyAction
import app.purchase.StartupViewModel
import app.data.RouteDatabase
import androidx.databinding.ViewDataBinding
import app.dialog.DialogArgs
import app.network.DialogRouter
import jp.taltevia.peacelite.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import app.ui.callback.LongClickListener

class EditorBinding private constructor(view: View, args: Array<Any?>) :
    ViewDataBinding(null, view, 2), ClickHandler {
    /**
     * Stored bits: 1 means isBusy changed, 2 means serialKeyData changed, 8 means listener setup
     * is due. Bits 16 and 32 are only ORed into the local copy inside executeBindings and are
     * never stored back.
     */
    var mDirtyFlags: Long
    val listener2: LongClickListener
    val listener3: ClickListener
    val listener4: ClickListener
    var mModel: StartupViewModel? = null

    /**
     * The layout's view model, kept in mModel.
     */
    var viewModel: StartupViewModel?
        get() = mModel
        set(value) {
            mModel = value
        }
    /**
     * Built with 27 and this binding, and passed to setTextWatcher as its attribute-changed
     * listener, so it is notified when the text in object2 changes.
     */
    val object0: RouteDatabase
    val object2: EditText
    val object3: ImageView
    val object4: LinearLayout
    val object5: Button
    val object6: Button

    /**
     * mapBindings collects 6 views: the root LinearLayout at 0, ImageView 1, LinearLayout 2,
     * EditText 3, and the buttons at 4 and 5.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 6, null, null))

    init {
        object2 = args[3] as EditText
        object0 = RouteDatabase(27, this)
        mDirtyFlags = -1
        object2.setTag(null)
        (args[0] as LinearLayout).setTag(null)
        object3 = args[1] as ImageView
        object3.setTag(null)
        object4 = args[2] as LinearLayout
        object4.setTag(null)
        object5 = args[4] as Button
        object5.setTag(null)
        object6 = args[5] as Button
        object6.setTag(null)
        setRootTag(view)
        listener2 = LongClickListener(this)
        listener3 = ClickListener(this, 2)
        listener4 = ClickListener(this, 3)
        // Only bit 8 is set here, yet both data branches still run. Masks 13 (8|4|1) and 14
        // (8|4|2) include bit 8, so the first pass reads and registers both LiveData values.
        synchronized(this) {
            mDirtyFlags = 8
        }
        requestRebind()
    }

    public override fun executeBindings() {
        var _l: Long
        synchronized(this) {
            _l = mDirtyFlags
            mDirtyFlags = 0
        }
        var visibility = 0
        var text: String? = null
        val model: StartupViewModel? = mModel
        // Mask 15 covers every stored bit, so this block is skipped only when nothing is dirty.
        if ((_l and 15) != 0L) {
            if ((_l and 13) != 0L) {
                val d: LiveData<*>? = if (model != null) model.isBusy else null
                // Registering under id 0 is what routes later isBusy changes into onFieldChange(0,
                // ...).
                updateLiveDataRegistration(0, d)
                // safeUnbox turns a null value into false. With no model or no value, object4 gets
                // 8 (View.GONE); when isBusy is true it gets 0 (View.VISIBLE).
                val r: Boolean = safeUnbox(if (d != null) d.value as Boolean? else null)
                if ((_l and 13) != 0L) {
                    _l = if (r) _l or 32 else _l or 16
                }
                visibility = if (r) 0 else 8
            }
            if ((_l and 14) != 0L) {
                val d2: LiveData<*>? = if (model != null) model.serialKeyData else null
                updateLiveDataRegistration(1, d2)
                if (d2 != null) {
                    text = d2.value as String?
                }
            }
        }
        if ((_l and 14) != 0L) {
            TextViewBindingAdapter.setText(object2, text)
        }
        if ((_l and 8) != 0L) {
            // These are attached only on the setup bit, so a LiveData change does not attach them
            // again.
            TextViewBindingAdapter.setTextWatcher(object2, null, null, null, object0)
            object3.setOnLongClickListener(listener2)
            object5.setOnClickListener(listener3)
            object6.setOnClickListener(listener4)
        }
        if ((_l and 13) != 0L) {
            object4.setVisibility(visibility)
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
     * Local id 0 (isBusy) sets bit 1 and id 1 (serialKeyData) sets bit 2. Only a report with field
     * id 0 counts; any other report returns false and marks nothing.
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

    /**
     * Id 2 comes from object5 and id 3 from object6. The long-click listener on object3 is built
     * without an id.
     */
    public override fun onClick(i: Int) {
        if (i != 2) {
            if (i == 3) {
                val model = mModel
                if (model != null) {
                    val dialogArgs = DialogArgs()
                    // pageId selects the destination the router shows.
                    dialogArgs.pageId = R.id.navInputDialog
                    DialogRouter.publish(model, "ShowPage", dialogArgs)
                }
            }
        } else {
            val model = mModel
            if (model != null) {
                val d = model.serialKeyData
                // A null key and an empty key both skip the read. For example, "" does nothing,
                // while "ABC" launches ReadSerialKeyAction on the main dispatcher. Because it runs
                // in viewModelScope, it is cancelled when the view model is cleared.
                if (d.value != null && d.value != "") {
                    model.viewModelScope.launch(Dispatchers.Main) { ReadSerialKeyAction(model)() }
                }
            }
        }
    }
}
