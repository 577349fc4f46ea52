/*
 * Binds a timer row to a StatusViewModel held in mModel. Three LiveData values, hasNotifyId,
 * isBusy and nextAlarmTime, are watched under local ids 0, 1 and 2, and onFieldChange marks dirty
 * bits 1, 2 and 4 for them. From these, executeBindings works out which of object0 and object1 is
 * visible, whether object0 is enabled, and the text of object1: either a formatted date or the
 * "alarm not set" string. Bit 16 is one-time listener setup. Taps come back through onClick, which
 * stops the sound service and opens the sound page, or opens the timer edit or timer remove page.
 */
package app.ui.binding

import androidx.databinding.adapters.TextViewBindingAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import app.home.StatusViewModel
import app.action.AppHolder
import androidx.databinding.ViewDataBinding
import app.network.Analytics
import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.services.SoundService
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import app.util.DateFormatter
import java.time.LocalDateTime

class TimerRowBinding private constructor(view: View, args: Array<Any?>) :
    ViewDataBinding(null, view, 3), ClickHandler {
    /**
     * Bits 1, 2 and 4 track the three LiveData fields and bit 16 tracks setup. Bits 32 to 1024
     * exist only in the local copy during executeBindings, where they record which branch was
     * taken.
     */
    var mDirtyFlags: Long = -1L
    val listener1: ClickListener
    val listener2: ClickListener
    val listener3: ClickListener
    var mModel: StatusViewModel? = null
    val object0: Button
    val object1: TextView
    val object2: Button
    val object3: Button

    /**
     * mapBindings collects 5 views: the root LinearLayout at 0, a Button at 1, a TextView at 2,
     * and buttons at 3 and 4.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 5, null, null))

    init {
        (args[0] as LinearLayout).setTag(null)
        object0 = args[1] as Button
        object0.setTag(null)
        object1 = args[2] as TextView
        object1.setTag(null)
        object2 = args[3] as Button
        object2.setTag(null)
        object3 = args[4] as Button
        object3.setTag(null)
        setRootTag(view)
        listener3 = ClickListener(this, 3)
        listener2 = ClickListener(this, 2)
        listener1 = ClickListener(this, 1)
        synchronized(this) {
            mDirtyFlags = 16
        }
        requestRebind()
    }

    public override fun executeBindings() {
        var _l: Long
        synchronized(this) {
            _l = mDirtyFlags
            mDirtyFlags = 0
        }
        val model: StatusViewModel? = mModel
        var visibility = 0
        var textVisibility = 0
        var enabled = false
        var time: LocalDateTime? = null
        var equal = false
        // Mask 31 covers all stored bits. Masks 25 (16|8|1), 26 (16|8|2) and 28 (16|8|4) each
        // include the setup bit, so the first pass reads all three values.
        if ((_l and 31) != 0L) {
            if ((_l and 25) != 0L) {
                val d: LiveData<*>? = if (model != null) model.hasNotifyId else null
                updateLiveDataRegistration(0, d)
                val r: Boolean = safeUnbox(if (d != null) d.value as Boolean? else null)
                if ((_l and 25) != 0L) {
                    _l = if (r) _l or 320 else _l or 160
                }
                // When hasNotifyId is true, object0 is shown (0) and object1 hidden (8); when
                // false, the reverse. So exactly one of the two is visible after this group runs.
                visibility = if (r) 0 else 8
                textVisibility = if (r) 8 else 0
            }
            if ((_l and 26) != 0L) {
                val d2: LiveData<*>? = if (model != null) model.getIsBusy() else null
                updateLiveDataRegistration(1, d2)
                // A null busy value unboxes to false, which leaves the button enabled.
                enabled = !safeUnbox(if (d2 != null) d2.value as Boolean? else null)
            }
            if ((_l and 28) != 0L) {
                val d3: LiveData<*>? = if (model != null) model.nextAlarmTime else null
                updateLiveDataRegistration(2, d3)
                time = if (d3 != null) d3.value as LocalDateTime? else null
                // For example, a null time sets bit 1024 and the text becomes alarm_not_set; a
                // present time sets bit 512 and is formatted with format_date_time.
                equal = time == null
                if ((_l and 28) != 0L) {
                    _l = if (equal) _l or 1024 else _l or 512
                }
            }
        }
        // Formatting runs only when bit 512 was set in this pass. It is therefore skipped for a
        // null time and whenever the time group was not read.
        val string = if ((512L and _l) != 0L) DateFormatter.format(time, R.string.format_date_time) else null
        val text: String? = if ((_l and 28) != 0L) {
            // The text is resolved only when the time group was dirty. Otherwise it stays null,
            // and the setText call below is skipped as well.
            if (equal) object1.getResources().getString(R.string.alarm_not_set) else string
        } else {
            null
        }
        if ((_l and 25) != 0L) {
            object0.setVisibility(visibility)
            object1.setVisibility(textVisibility)
        }
        if ((_l and 26) != 0L) {
            object0.setEnabled(enabled)
        }
        if ((_l and 16) != 0L) {
            object0.setOnClickListener(listener1)
            object2.setOnClickListener(listener2)
            object3.setOnClickListener(listener3)
        }
        if ((_l and 28) != 0L) {
            TextViewBindingAdapter.setText(object1, text)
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
            mDirtyFlags = 16
        }
        requestRebind()
    }

    /**
     * No layout variable is declared; mModel is assigned directly, so every id is rejected.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    /**
     * Local id 0 sets bit 1, id 1 sets bit 2, and id 2 sets bit 4. Only reports with field id 0
     * are accepted.
     */
    public override fun onFieldChange(i: Int, obj: Any?, i2: Int): Boolean {
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    return false
                }

                if (i2 == 0x0) {
                    synchronized(this) {
                        mDirtyFlags = mDirtyFlags or 0x4
                    }
                    return true
                }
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
     * Id 1 comes from object0, id 2 from object2, and id 3 from object3.
     */
    public override fun onClick(i: Int) {
        if (i == 1) {
            val model = mModel
            // The notify id must be present because it goes into the bundle under "NotifyID". The
            // sound service is stopped before navigating to navSound.
            if (model != null && model.notifyId != null) {
                val context = AppHolder.app
                context.stopService(Intent(context, SoundService::class.java))
                val bundle = Bundle()
                bundle.putLong("NotifyID", model.notifyId!!)
                Analytics.dispatch(model, "ShowPage2", R.id.navSound, bundle)
            }
        } else if (i == 2) {
            val model = mModel
            if (model != null) {
                Analytics.dispatch(model, "ShowPage", R.id.navTimerEdit)
            }
        } else if (i == 3) {
            val model = mModel
            if (model != null) {
                Analytics.dispatch(model, "ShowPage", R.id.navTimerRemove)
            }
        }
    }
}
