/*
 * Hosts fragments on an existing FragmentActivity through FragmentHostCallback by forwarding every
 * owner and provider call to that activity. As a result, saved state, view models, lifecycle, back
 * dispatch, activity results, menus and the configuration, trim-memory, multi-window and
 * picture-in-picture listeners all belong to the activity. Its own fields hold just the activity
 * and a separate FragmentManager.
 */
package app.activity.host

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.view.View
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.core.app.MultiWindowModeChangedInfo
import androidx.core.app.OnMultiWindowModeChangedProvider
import androidx.core.app.OnPictureInPictureModeChangedProvider
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.content.OnConfigurationChangedProvider
import androidx.core.content.OnTrimMemoryProvider
import androidx.core.util.Consumer
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentHostCallback
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

/**
 * The no-argument Handler binds to the calling thread's Looper and throws if that thread has none,
 * so this must be constructed on a looper thread such as the main one. The 0 is the window
 * animations value passed to FragmentHostCallback.
 */
class ActivityHostDelegate(val activity: FragmentActivity) : FragmentHostCallback<FragmentActivity>(activity, Handler(), 0),
    SavedStateRegistryOwner, OnConfigurationChangedProvider, FragmentOnAttachListener, OnTrimMemoryProvider, ViewModelStoreOwner,
    OnBackPressedDispatcherOwner, ActivityResultRegistryOwner, OnMultiWindowModeChangedProvider,
    OnPictureInPictureModeChangedProvider, MenuHost {

    /**
     * The same activity, typed as Activity and as Context.
     */
    val hostActivity: Activity = activity
    val hostContext: Context = activity
    // The library's own empty subclass of FragmentManager is not public, so this is one like it.
    val fragmentManager: FragmentManager = object : FragmentManager() {}

    override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        // Nothing to do when a fragment is attached.
    }

    /**
     * Like the view model store and lifecycle, this is read from the activity on each access, so
     * fragments hosted here share the activity's registry, store and lifecycle.
     */
    override val savedStateRegistry: SavedStateRegistry
        get() = activity.savedStateRegistry

    /**
     * Searches the activity's view hierarchy and returns null when no view has that id.
     */
    override fun onFindViewById(id: Int): View? {
        return activity.findViewById(id)
    }

    override val viewModelStore: ViewModelStore
        get() = activity.viewModelStore

    override val lifecycle: Lifecycle
        get() = activity.lifecycle


    /**
     * peekDecorView does not create the decor view, so this is true only once the window has built
     * it; a null window also gives false.
     */
    override fun onHasView(): Boolean {
        return activity.window?.peekDecorView() != null
    }

    /**
     * Added providers stay in the activity's menu until removeMenuProvider is called.
     */
    override fun addMenuProvider(listener: MenuProvider) {
        activity.addMenuProvider(listener)
    }

    /**
     * Listeners are registered on the activity itself, so removing one must pass the same instance
     * that was added.
     */
    override fun addOnConfigurationChangedListener(listener: Consumer<Configuration>) {
        activity.addOnConfigurationChangedListener(listener)
    }

    override fun addOnTrimMemoryListener(listener: Consumer<Int>) {
        activity.addOnTrimMemoryListener(listener)
    }

    override fun removeOnTrimMemoryListener(listener: Consumer<Int>) {
        activity.removeOnTrimMemoryListener(listener)
    }

    override fun addOnMultiWindowModeChangedListener(listener: Consumer<MultiWindowModeChangedInfo>) {
        activity.addOnMultiWindowModeChangedListener(listener)
    }

    override fun removeMenuProvider(listener: MenuProvider) {
        activity.removeMenuProvider(listener)
    }

    override fun addOnPictureInPictureModeChangedListener(listener: Consumer<PictureInPictureModeChangedInfo>) {
        activity.addOnPictureInPictureModeChangedListener(listener)
    }

    override fun removeOnPictureInPictureModeChangedListener(listener: Consumer<PictureInPictureModeChangedInfo>) {
        activity.removeOnPictureInPictureModeChangedListener(listener)
    }

    override fun removeOnConfigurationChangedListener(listener: Consumer<Configuration>) {
        activity.removeOnConfigurationChangedListener(listener)
    }

    override fun removeOnMultiWindowModeChangedListener(listener: Consumer<MultiWindowModeChangedInfo>) {
        activity.removeOnMultiWindowModeChangedListener(listener)
    }

    /**
     * Back callbacks added by fragments join the activity's own dispatcher.
     */
    override val onBackPressedDispatcher: OnBackPressedDispatcher
        get() = activity.onBackPressedDispatcher

    override val activityResultRegistry: ActivityResultRegistry
        get() = activity.activityResultRegistry

    override fun onGetHost(): FragmentActivity = activity

    /**
     * With an owner, the provider is removed when that owner is destroyed.
     */
    override fun addMenuProvider(provider: MenuProvider, owner: LifecycleOwner) {
        activity.addMenuProvider(provider, owner)
    }

    /**
     * With a state, the provider's items show only while the owner is at least in that state.
     */
    override fun addMenuProvider(provider: MenuProvider, owner: LifecycleOwner, state: Lifecycle.State) {
        activity.addMenuProvider(provider, owner, state)
    }

    /**
     * Makes the activity rebuild its menu, asking each provider again.
     */
    override fun invalidateMenu() {
        activity.invalidateMenu()
    }

}
