/*
 * Drives the app in Robolectric tests. start builds an activity through its lifecycle and records
 * its controller. settle runs the main looper and follows every activity the app launches.
 * fragment waits for a fragment of a given type to appear, and screen writes out what is visible.
 * controllers keeps every started activity in order, and the last one is treated as the one in
 * front.
 */
package jp.taltevia.peacelite

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Runs the app under Robolectric as a user starts it: builds the activity, lets the main looper and
 * the background work run, and follows every activity the app starts.
 */
class AppDriver {

    /**
     * Controllers are never removed, so finished activities stay in the list and activity always
     * refers to the newest one.
     */
    val controllers = ArrayList<ActivityController<out Activity>>()

    /** The activity started last. */
    val activity: Activity
        get() = controllers.last().get()

    /**
     * The first fragment of type T that the activity holds, itself or in a fragment (a page, a dialog).
     * One that isn't there yet (a dialog shown once a slow load ends) is waited for, up to 15 s.
     */
    inline fun <reified T> fragment(): T {
        // The deadline is checked after each search, so a fragment that is already present is
        // returned without waiting.
        val end = System.currentTimeMillis() + 15000
        while (true) {
            val found = (activity as FragmentActivity).supportFragmentManager.fragments
                .flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<T>().firstOrNull()
            if (found != null || System.currentTimeMillis() > end) return found ?: throw NoSuchElementException(T::class.java.name)
            // Idling runs posted main-thread work, such as showing a dialog, before the next
            // search.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): AppDriver {
        // setup takes the activity through create, start, postCreate, resume and visible.
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        return this
    }

    /** Idles the main looper until nothing new happens for quietMs, or timeoutMs ends. */
    fun settle(timeoutMs: Long = 15000, quietMs: Long = 1500): AppDriver {
        val end = System.currentTimeMillis() + timeoutMs
        var lastChange = System.currentTimeMillis()
        // Runs until the deadline, or until quietMs pass with nothing new. For example, with the
        // defaults, one activity started at 2 s keeps the loop going until at least 3.5 s.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastChange < quietMs) {
            shadowOf(Looper.getMainLooper()).idle()
            // Takes the next started-activity intent from the shadow application and removes it,
            // so each intent is handled once.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null && next.component == null) {
                // An intent for another app (settings, a web page): nothing of this app to follow.
                lastChange = System.currentTimeMillis()
            } else if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                // The new activity becomes the last controller, so activity, fragment and screen
                // now look at it.
                start(type, next)
                lastChange = System.currentTimeMillis()
            } else {
                Thread.sleep(50)
            }
        }
        // One last idle, so work queued during the final pass has run before returning.
        shadowOf(Looper.getMainLooper()).idle()
        return this
    }

    /** What the screen shows: the activity, its fragments, and the texts and buttons in view. */
    fun screen(): String {
        val out = StringBuilder()
        val current = activity
        out.append("activity: ").append(current.javaClass.simpleName).append('\n')
        if (current is FragmentActivity) {
            fun fragments(list: List<Fragment>, depth: Int) {
                for (f in list) {
                    // Fragments that are listed but not added are skipped, along with their
                    // children.
                    if (!f.isAdded) continue
                    out.append("  ".repeat(depth)).append("fragment: ").append(f.javaClass.simpleName).append('\n')
                    fragments(f.childFragmentManager.fragments, depth + 1)
                }
            }
            fragments(current.supportFragmentManager.fragments, 0)
        }
        fun views(v: View) {
            // An invisible or gone view hides its whole subtree.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) {
                // Button extends TextView, so it is picked out inside the TextView branch.
                out.append(if (v is Button) "button: " else "text: ").append(v.text).append('\n')
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i))
        }
        // Starting at the decor view covers the action bar and everything else in the window, not
        // only the content.
        views(current.window.decorView)
        return out.toString()
    }
}
