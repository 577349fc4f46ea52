package app.activity.host

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import androidx.lifecycle.f0_2
import androidx.lifecycle.g0_2
import androidx.lifecycle.w_2
import backpress.OnBackPressedOwner
import compat.ActivityHost
import registry.StateRegistry

/**
 * Exposes one ActivityHost through all the host interfaces; every override forwards to that
 * activity, so the activity's own registries and listener lists are the only state.
 */
class ActivityHostDelegate(val activity: ActivityHost) : HostBase(), content.SavedStateOwner,
    content.ViewFinder, callbacks.FragmentCallbacks, callbacks.WindowOwner, g0_2, OnBackPressedOwner, results.ResultRegistry,
    savedstate.ViewModelOwner, ContextOwner, menu.MenuOwner {

    /**
     * The same object is kept both as an Activity and as a Context, so callers need no cast.
     */
    val hostActivity: Activity = activity
    val hostContext: Context = activity
    val handler: Handler = Handler()
    val dispatcher = HostFragmentManager()

    /**
     * No-op on purpose: attaching a fragment needs no extra work from this host.
     */
    override fun dispatchOnLifecycle(fragmentManager: HostFragmentManager, fragment: HostedFragment) {
        // Nothing to do when a fragment is attached.
    }

    override fun getSavedStateRegistry(): StateRegistry {
        // Throws ClassCastException if the activity's registry is not a StateRegistry.
        return activity.savedStateController.registry as StateRegistry
    }

    override fun findViewById(id: Int): View? {
        return activity.findViewById(id)
    }

    override fun d(): f0_2 {
        return activity.d()
    }

    /**
     * Observers follow the activity's own lifecycle states, because no separate registry is kept.
     */
    override fun getLifecycle(): w_2 {
        return activity.lifecycleRegistry
    }


    override fun hasWindowDecor(): Boolean {
        // peekDecorView does not create the decor view, so this is false until the window has one,
        // and false when there is no window.
        return activity.window?.peekDecorView() != null
    }

    override fun addOnContextAvailableListener(listener: menu.MenuSource) {
        activity.addOnContextAvailableListener(listener)
    }

    override fun addOnConfigurationChangedListener(listener: consumer.ConfigurationListener) {
        activity.addOnConfigurationChangedListener(listener)
    }

    override fun addOnActivityResultListener(listener: HostListener) {
        activity.addOnActivityResultListener(listener)
    }

    override fun removeOnActivityResultListener(listener: HostListener) {
        activity.removeOnActivityResultListener(listener)
    }

    override fun addOnMultiWindowListener(listener: HostListener) {
        activity.addOnMultiWindowListener(listener)
    }

    override fun removeOnContextAvailableListener(listener: menu.MenuSource) {
        activity.removeOnContextAvailableListener(listener)
    }

    override fun addOnPictureInPictureListener(listener: HostListener) {
        activity.addOnPictureInPictureListener(listener)
    }

    override fun removeOnPictureInPictureListener(listener: HostListener) {
        activity.removeOnPictureInPictureListener(listener)
    }

    override fun addOnUserLeaveHintListener(listener: HostListener) {
        activity.addOnUserLeaveHintListener(listener)
    }

    override fun removeOnUserLeaveHintListener(listener: HostListener) {
        activity.removeOnUserLeaveHintListener(listener)
    }

}
