package app.action

import android.util.Log
import app.binding.BindingAdapters
import app.activity.host.L_2
import app.activity.host.N_2
import app.activity.host.a0_2
import jp.taltevia.peacelite.RetryActivity
import jp.taltevia.peacelite.MainActivity
import kotlin.collections.A_2
import kotlin.collections.CollectionsKt
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Back callback whose behaviour is chosen by `kind`; `owner` holds the object
 * that behaviour acts on.
 */
class BackHandler(enabled: Boolean) {

    var enabledChangedCallback: Function0<*>? = null
    var kind = 0
    var owner: Any? = null
    var isEnabled: Boolean = enabled
    /**
     * Copy-on-write, so the list can be iterated while entries are added or removed.
     */
    val cancellables = CopyOnWriteArrayList<Any?>()

    /**
     * Starts disabled; kind picks the behaviour, and owner must be of the type that kind casts it
     * to.
     */
    constructor(kind: Int, owner: Any?) : this(false) {
        this.kind = kind
        this.owner = owner
    }

    /**
     * Starts enabled, with the host as owner.
     */
    constructor(host: h.i, kind: Int) : this(true) {
        this.kind = kind
        this.owner = host
    }

    /**
     * Always kind 3: a back press calls the given lambda with this handler.
     */
    constructor(enabled: Boolean, callback: (BackHandler) -> Unit) : this(enabled) {
        this.kind = 3
        this.owner = callback
    }

    fun onBackCancelled() {
        // Only kind 2 reacts to a cancelled back gesture; other kinds ignore it.
        when (kind) {
            2 -> {
                val manager = owner as N_2
                if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                    Log.d("FragmentManager", "handleOnBackCancelled. PREDICTIVE_BACK = true fragment manager " + manager)
                }
                if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                    Log.d("FragmentManager", "cancelBackStackTransition for transition " + manager.h)
                }
                val record = manager.h
                if (record != null) {
                    record.s = false
                    record.d()
                    val current = manager.h!!
                    val backTransitionCommand = B.a_2(8, manager)
                    // The command list is created on first use.
                    if (current.q == null) {
                        current.q = ArrayList()
                    }
                    current.q!!.add(backTransitionCommand)
                    manager.h!!.e()
                    manager.i = true
                    manager.z(true)
                    manager.F()
                    manager.i = false
                    // The record is cleared last, after every step that reads it through
                    // manager.h.
                    manager.h = null
                }
            }
            else -> {
            }
        }
    }

    fun onBackCancel() {
    }

    fun onBackPressed() {
        when (kind) {
            3 -> (owner as (BackHandler) -> Unit)(this)
            0 -> {
                // When the controller's q() returns false, the task goes to the back instead of
                // finishing; with false as argument this only works if the activity is the root of
                // its task.
                val activity = owner as (MainActivity)
                val dispatcher = BindingAdapters.findController(activity)
                if (!dispatcher.q()) {
                    activity.moveTaskToBack(false)
                    Log.d("debug", "test")
                }
            }
            1 -> {
                val retryActivity = owner as (RetryActivity)
                retryActivity.pingServer()
            }
            2 -> {
                val manager = owner as (N_2)
                if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                    Log.d("FragmentManager", "handleOnBackPressed. PREDICTIVE_BACK = true fragment manager " + manager)
                }
                // i is true only while z(true) runs.
                manager.i = true
                manager.z(true)
                manager.i = false
                val op = manager.h
                val fragmentManagerCallback = manager.j
                if (op != null) {
                    val listeners = manager.n
                    if (!listeners.isEmpty()) {
                        // A LinkedHashSet drops duplicate fragments but keeps their order, so each
                        // listener hears about each fragment once.
                        val affectedFragments = LinkedHashSet(N_2.G(manager.h))
                        for (listener in listeners) {
                            for (fragment in affectedFragments) {
                                listener.a(fragment, true)
                            }
                        }
                    }
                    for (o in manager.h!!.a) {
                        val fragment = o.b
                        if (fragment != null) {
                            fragment.v = false
                        }
                    }
                    // manager.h is still set here and in the next loop; it is nulled only
                    // afterwards.
                    val started = manager.f(ArrayList(listOf(manager.h)), 0, 1)
                    for (controller in started) {
                        if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                            Log.d("FragmentManager", "SpecialEffectsController: Completing Back ")
                        }
                        val operations = controller.c
                        controller.p(operations)
                        controller.c(operations)
                    }
                    for (o in manager.h!!.a) {
                        val fragment = o.b
                        if (fragment != null && fragment.P == null) {
                            manager.g(fragment).k()
                        }
                    }
                    manager.h = null
                    manager.h0()
                    if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                        Log.d("FragmentManager", "Op is being set to null")
                        Log.d("FragmentManager", "OnBackPressedCallback enabled=" + fragmentManagerCallback.isEnabled + " for  FragmentManager " + manager)
                    }
                } else if (fragmentManagerCallback.isEnabled) {
                    if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                        Log.d("FragmentManager", "Calling popBackStackImmediate via onBackPressed callback")
                    }
                    manager.S()
                } else {
                    if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                        Log.d("FragmentManager", "Calling onBackPressed via onBackPressed callback")
                    }
                    manager.g.d()
                }
            }
            else -> {
                // Kinds outside 0 to 3 expect owner to be a h0.u_2; the result of q() is ignored
                // here, unlike in kind 0.
                val dispatcher = owner as h0.u_2
                dispatcher.q()
            }
        }
    }

    fun onBackProgressed(backEvent: c.a_2) {
        when (kind) {
            2 -> {
                val manager = owner as (N_2)
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "handleOnBackProgressed. PREDICTIVE_BACK = true fragment manager " + manager)
                }
                // Progress is forwarded only while a back record is in progress.
                if (manager.h != null) {
                    val started = manager.f(ArrayList(listOf(manager.h)), 0, 1)
                    for (controller in started) {
                        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                            Log.v("FragmentManager", "SpecialEffectsController: Processing Progress " + backEvent.c)
                        }
                        val operations = controller.c
                        // Listeners from all operations are gathered before any of them is told of
                        // the progress.
                        val allListeners = ArrayList<a0_2>()
                        for (operation in operations) {
                            A_2.h(allListeners, operation.k)
                        }
                        val finals = CollectionsKt.H(CollectionsKt.J(allListeners))
                        for (listener in finals) {
                            listener.c(backEvent, controller.a)
                        }
                    }
                    for (listener in manager.n) {
                    }
                }
            }
            else -> {
                // Other kinds pass progress to onBackEvent, which does nothing.
                this.onBackEvent(backEvent)
            }
        }
    }

    fun onBackEvent(backEvent: c.a_2) {
    }

    /**
     * Kind 2 prepares the manager when the gesture starts; other kinds route to onBackStartEvent,
     * which does nothing.
     */
    fun onBackStarted(backEvent: c.a_2) {
        when (kind) {
            2 -> {
                val manager = owner as (N_2)
                if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                    Log.d("FragmentManager", "handleOnBackStarted. PREDICTIVE_BACK = true fragment manager " + manager)
                }
                manager.w()
                manager.x(L_2(manager), false)
            }
            else -> onBackStartEvent(backEvent)
        }
    }

    fun onBackStartEvent(backEvent: c.a_2) {
    }
}
