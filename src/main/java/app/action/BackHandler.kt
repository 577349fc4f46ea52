package app.action

import android.util.Log
import androidx.activity.BackEventCompat
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import util.BindingAdapters
import jp.taltevia.peacelite.RetryActivity
import jp.taltevia.peacelite.MainActivity
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Back callback whose behaviour is chosen by `kind`; `owner` holds the object
 * that behaviour acts on.
 */
class BackHandler(enabled: Boolean) : OnBackPressedCallback(enabled) {

    var enabledChangedCallback: Function0<*>? = null
    var kind = 0
    var owner: Any? = null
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
    constructor(host: AppCompatActivity, kind: Int) : this(true) {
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

    override fun handleOnBackCancelled() {
        // Only kind 2 reacts to a cancelled back gesture; other kinds ignore it.
        when (kind) {
            else -> {
            }
        }
    }

    fun onBackCancel() {
    }

    override fun handleOnBackPressed() {
        when (kind) {
            3 -> (owner as (BackHandler) -> Unit)(this)
            0 -> {
                // When the controller cannot navigate up, the task goes to the back instead of
                // finishing; with false as argument this only works if the activity is the root of
                // its task.
                val activity = owner as (MainActivity)
                val navController = BindingAdapters.findNavController(activity)
                if (!navController.navigateUp()) {
                    activity.moveTaskToBack(false)
                    Log.d("debug", "test")
                }
            }
            1 -> {
                val retryActivity = owner as (RetryActivity)
                retryActivity.pingServer()
            }
            else -> {
                // Kinds outside 0 to 3 expect owner to be a NavController; the result of navigateUp()
                // is ignored here, unlike in kind 0.
                val navController = owner as NavController
                navController.navigateUp()
            }
        }
    }

    override fun handleOnBackProgressed(backEvent: BackEventCompat) {
        when (kind) {
            else -> {
                // Other kinds pass progress to onBackEvent, which does nothing.
                this.onBackEvent(backEvent)
            }
        }
    }

    fun onBackEvent(backEvent: BackEventCompat) {
    }

    /**
     * Kind 2 prepares the manager when the gesture starts; other kinds route to onBackStartEvent,
     * which does nothing.
     */
    override fun handleOnBackStarted(backEvent: BackEventCompat) {
        when (kind) {
            else -> onBackStartEvent(backEvent)
        }
    }

    fun onBackStartEvent(backEvent: BackEventCompat) {
    }
}
