/*
 * Binds a layout that holds one button and a map view. The button's single listener, id 1, runs
 * the callback of the inherited viewModel and then clears and dismisses AppHolder's dialog. The
 * map view is found through indexByViewId but is not kept in a field. Setup follows the same
 * dirty-bit pattern as the other bindings: init and invalidateAll mark bit 2, and executeBindings
 * attaches the listener when it sees that bit.
 */
package app.ui.binding

import android.util.Log
import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.google.android.gms.maps.MapView
import app.action.AppHolder
import androidx.databinding.ViewDataBinding
import jp.taltevia.peacelite.R
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener

class MapButtonBinding private constructor(view: View, args: Array<Any?>) : ItemBinding(null, view, 0), ClickHandler {
    var mDirtyFlags: Long = -1L
    val button: Button
    val clickListener: ClickListener

    /**
     * indexByViewId lets mapBindings place the view with id map at index 2, even though that view
     * has no binding tag.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 3, null, indexByViewId))

    init {
        val mapView = args[2] as MapView
        (args[0] as LinearLayout).setTag(null)
        button = args[1] as Button
        button.setTag(null)
        setRootTag(view)
        clickListener = ClickListener(this, 1)
        synchronized(this) {
            mDirtyFlags = 2
        }
        requestRebind()
    }

    /**
     * Only one listener exists, so every id takes the same path. A null viewModel makes the tap a
     * no-op.
     */
    public override fun onClick(i: Int) {
        val model = viewModel
        if (model != null) {
            val callback = model.callback
            if (callback != null) {
                callback.invoke()
            }
            val dialog = AppHolder.dialog
            if (dialog != null) {
                try {
                    // The holder is cleared before dismiss, so a throwing dismiss still leaves no
                    // dialog in it; the exception is logged at debug level.
                    AppHolder.dialog = null
                    dialog.dismiss()
                } catch (e: Exception) {
                    Log.d("DEBUG", e.toString())
                }
            }
        }
    }

    public override fun executeBindings() {
        var _l: Long
        synchronized(this) {
            _l = mDirtyFlags
            mDirtyFlags = 0
        }
        if ((_l and 2) != 0L) {
            button.setOnClickListener(clickListener)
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
            mDirtyFlags = 2
        }
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    public override fun onFieldChange(i: Int, obj: Any?, i2: Int): Boolean {
        return false
    }

    /**
     * Shared by all instances and filled once, when the class is initialized.
     */
    companion object {
        val indexByViewId: SparseIntArray = SparseIntArray()

        init {
            indexByViewId.put(R.id.map, 2)
        }
    }
}
