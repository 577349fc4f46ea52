/*
 * Binds five navigation buttons to a PlaceholderViewModel held in mPage. init wraps each button's
 * action in a ClickListener with ids 1 to 5, executeBindings attaches them once when bit 2 is
 * dirty, and onClick turns each id into an Analytics.dispatch message. Ids 1 to 4 send "ShowPage"
 * with a navigation action id, id 5 sends "BackPage", and with no view model every tap is ignored.
 * onFieldChange always returns false, so this binding never rebinds on a data change.
 */
package app.ui.binding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import app.alarm.PlaceholderViewModel
import androidx.databinding.ViewDataBinding
import app.network.Analytics
import jp.taltevia.peacelite.R
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener

class NavButtonsBinding private constructor(view: View, args: Array<Any?>) :
    ViewDataBinding(null, view, 0), ClickHandler {
    /**
     * Starts with every bit set. init narrows it to 2, the only bit the setup code tests.
     */
    var mDirtyFlags: Long = -1L
    val listener1: ClickListener
    val listener2: ClickListener
    val listener3: ClickListener
    val listener4: ClickListener
    val listener5: ClickListener
    var mPage: PlaceholderViewModel? = null

    /**
     * The layout's view model, kept in mPage.
     */
    var viewModel: PlaceholderViewModel?
        get() = mPage
        set(value) {
            mPage = value
        }
    val object0: Button
    val object1: Button
    val object2: Button
    val object3: Button
    val object4: Button

    /**
     * mapBindings collects 6 views: the root FrameLayout at 0 and the buttons at 1 to 5.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 6, null, null))

    init {
        (args[0] as FrameLayout).setTag(null)
        object0 = args[1] as Button
        object0.setTag(null)
        object1 = args[2] as Button
        object1.setTag(null)
        object2 = args[3] as Button
        object2.setTag(null)
        object3 = args[4] as Button
        object3.setTag(null)
        object4 = args[5] as Button
        object4.setTag(null)
        setRootTag(view)
        // The order of creation does not matter; only each listener's id decides the branch taken
        // in onClick.
        listener5 = ClickListener(this, 5)
        listener3 = ClickListener(this, 3)
        listener4 = ClickListener(this, 4)
        listener1 = ClickListener(this, 1)
        listener2 = ClickListener(this, 2)
        synchronized(this) {
            mDirtyFlags = 2
        }
        requestRebind()
    }

    public override fun executeBindings() {
        var _l: Long
        synchronized(this) {
            _l = mDirtyFlags
            mDirtyFlags = 0
        }
        if ((_l and 2) != 0L) {
            // Button-to-id pairing: object0 gets 1 (enemy efficiency index), object1 gets 2
            // (leader efficiency index), object2 gets 3 (ability index), object3 gets 4 (equipment
            // index), and object4 gets 5 (back).
            object0.setOnClickListener(listener1)
            object1.setOnClickListener(listener2)
            object2.setOnClickListener(listener3)
            object3.setOnClickListener(listener4)
            object4.setOnClickListener(listener5)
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

    public override fun onFieldChange(i: Int, obj: Any?, i2: Int): Boolean {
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

    /**
     * Every branch returns at once, and an unknown id falls to else and does nothing. For example,
     * tapping object2 gives id 3, which dispatches "ShowPage" with nav_action_ability_index and
     * two null extras.
     */
    public override fun onClick(i: Int) {
        when (i) {
            1 -> {
                val page = mPage
                if (page != null) {
                    Analytics.dispatch(
                        page,
                        "ShowPage",
                        R.id.nav_action_enemy_efficiency_index,
                        null,
                        null,
                    )
                }
                return
            }

            2 -> {
                val page = mPage
                if (page != null) {
                    Analytics.dispatch(
                        page,
                        "ShowPage",
                        R.id.nav_action_leader_efficiency_index,
                        null,
                        null,
                    )
                }
                return
            }

            3 -> {
                val page = mPage
                if (page != null) {
                    Analytics.dispatch(
                        page,
                        "ShowPage",
                        R.id.nav_action_ability_index,
                        null,
                        null,
                    )
                }
                return
            }

            4 -> {
                val page = mPage
                if (page != null) {
                    Analytics.dispatch(
                        page,
                        "ShowPage",
                        R.id.nav_action_equipment_index,
                        null,
                        null,
                    )
                }
                return
            }

            5 -> {
                val page = mPage
                if (page != null) {
                    // Uses the shorter dispatch form, which takes no destination.
                    Analytics.dispatch(page, "BackPage")
                }
                return
            }

            else -> {
                return
            }
        }
    }
}
